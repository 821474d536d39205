/*
 * Creates DESFire cards whose key lookups call back into this factory, and owns the key store
 * those lookups read. As a singleton, one loaded store and password serve every card it creates;
 * initialize() must have succeeded before any card needs a key, and cards request keys only when
 * they authenticate or create a delegated application.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Settings;
import com.ralvelor.appstore.entity.Card;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.nfclib.keystore.common.IKeyConstants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

/**
 * Cards that talk through the card library. The keys that KeyReferences name are read from the
 * PKCS12 key store given by the settings appstore.keystore.file and appstore.keystore.password;
 * initialize() loads it.
 */
@Singleton
public class NfcLibCardFactory implements CardFactory {

    private KeyStore keyStore;
    private char[] keyStorePassword;

    @Override
    public DesFireCard newCard(Card card, ApduHandler apduHandler) {
        return new NfcLibDesFireCard(card, apduHandler, this::loadKey);
    }

    @Override
    public void initialize() {
        keyStorePassword = Settings.get("appstore.keystore.password", "appstore").toCharArray();
        try (InputStream keyStoreFile = Files.newInputStream(
                Paths.get(Settings.get("appstore.keystore.file", "appstore-keys.p12")))) {
            final KeyStore loadedKeyStore = KeyStore.getInstance("PKCS12");
            loadedKeyStore.load(keyStoreFile, keyStorePassword);
            // Assigned only after load succeeds, so a failed initialize leaves the field as it
            // was.
            keyStore = loadedKeyStore;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("failed to load the key store", e);
        }
    }

    private byte[] loadKey(KeyReference keyReference) {
        try {
            // The same password unlocks the store and each key entry; before a successful
            // initialize keyStore is null, and the NullPointerException is caught by the
            // RuntimeException branch below.
            final Key key = keyStore.getKey(keyReference.getName(), keyStorePassword);
            if (key == null) {
                // A missing alias returns null rather than throwing; raising a
                // GeneralSecurityException routes it through the same wrapping as other lookup
                // failures.
                throw new UnrecoverableKeyException("the key store holds no key of this name");
            }
            return key.getEncoded();
        } catch (GeneralSecurityException | RuntimeException e) {
            // The library key type is looked up by the entity enum's constant name, so both enums
            // need the same names.
            throw new KeyStoreException(keyReference.getName(), keyReference.getKeyNo(), keyReference.getKeyVersion(),
                    IKeyConstants.KeyType.valueOf(keyReference.getKeyType().name()), e);
        }
    }
}
