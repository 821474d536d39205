package com.ralvelor.appstore.store.model;

import com.ralvelor.nfclib.desfire.DESFireEV1;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * A PKCS12 key store with random default keys under the names of the key reference rows.
 */
public final class TestKeyStore {

    public static final char[] PASSWORD = "test-password".toCharArray();

    private TestKeyStore() {
    }

    public static KeyStore newKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        for (String alias : Arrays.asList("ev1-master-key", "dam-auth-key", "dam-mac-key", "dam-enc-key",
                "application-master-key")) {
            keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(DESFireEV1.randomBytes(16), "AES")),
                    new KeyStore.PasswordProtection(PASSWORD));
        }
        return keyStore;
    }

    /**
     * Writes a new key store to a file and points the settings appstore.keystore.file and
     * .password at it.
     */
    public static KeyStore createAndSelect() throws Exception {
        KeyStore keyStore = newKeyStore();
        Path file = Files.createTempFile("appstore-keys", ".p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            keyStore.store(out, PASSWORD);
        }
        System.setProperty("appstore.keystore.file", file.toString());
        System.setProperty("appstore.keystore.password", new String(PASSWORD));
        return keyStore;
    }
}
