/*
 * Sends each DESFire command through the APDU handler as a native frame, the command byte followed
 * by its data, and reads each answer as a status byte followed by data. transceive throws
 * IllegalStateException when there is no answer or the status is neither 0x00 nor 0xAF. exchange
 * also requires one expected status and strips it off. readAllFrames keeps sending 0xAF while the
 * card answers 0xAF and joins the data of every frame. The public static helpers (zero-IV CBC,
 * CBC-MAC, rotation, little-endian numbers) are the same ones the simulated card uses.
 * setCommandSet changes no framing; its value only appears in error messages.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.sysinterfaces.IApduHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in of the card library: DESFire commands in native framing. A command is sent as
 * {@code [cmd, data...]}, the card answers {@code [status, data...]}: 0x00 is success, 0xAF asks
 * for the next frame, anything else is an error. Multi-byte numbers go least significant byte
 * first. The static helpers hold the cryptography that both ends of the exchange share.
 */
public class DESFireEV1 implements IDESFireEV1 {

    public enum AuthType {
        Native, AES
    }

    public enum CommandSet {
        Native
    }

    public static final byte STATUS_OK = 0x00;
    public static final byte STATUS_ADDITIONAL_FRAME = (byte) 0xAF;

    public static final byte AUTHENTICATE_NATIVE = 0x0A;
    public static final byte AUTHENTICATE_AES = (byte) 0xAA;
    public static final byte SELECT_APPLICATION = 0x5A;
    public static final byte GET_VERSION = 0x60;
    public static final byte GET_APPLICATION_IDS = 0x6A;
    public static final byte GET_FREE_MEMORY = 0x6E;
    public static final byte CREATE_DELEGATED_APPLICATION = (byte) 0xC9;
    public static final byte CREATE_APPLICATION = (byte) 0xCA;

    /** Length of the encrypted key data of a delegated application. */
    public static final int ENCRYPTED_KEY_DATA_LENGTH = 32;
    public static final int MAC_LENGTH = 8;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final IApduHandler apduHandler;
    private CommandSet commandSet = CommandSet.Native;

    DESFireEV1(IApduHandler apduHandler) {
        this.apduHandler = apduHandler;
    }

    @Override
    public void setCommandSet(CommandSet commandSet) {
        this.commandSet = commandSet;
    }

    @Override
    public int getFreeMem() {
        return (int) fromLittleEndian(exchange(new byte[] { GET_FREE_MEMORY }, STATUS_OK));
    }

    @Override
    public void selectApplication(int aid) {
        exchange(concat(new byte[] { SELECT_APPLICATION }, toLittleEndian(aid, 3)), STATUS_OK);
    }

    /**
     * Mutual authentication: the card sends its random number encrypted, the reader answers with
     * its own random number and the card's rotated by one byte, and the card proves the key by
     * sending the reader's rotated number back.
     */
    @Override
    public void authenticate(int keyNo, byte[] key, AuthType authType) {
        final byte command = authType == AuthType.AES ? AUTHENTICATE_AES : AUTHENTICATE_NATIVE;
        final byte[] rndB = crypt(authType, key, Cipher.DECRYPT_MODE,
                exchange(new byte[] { command, (byte) keyNo }, STATUS_ADDITIONAL_FRAME));
        final byte[] rndA = randomBytes(rndB.length);
        final byte[] answer = exchange(concat(new byte[] { STATUS_ADDITIONAL_FRAME },
                crypt(authType, key, Cipher.ENCRYPT_MODE, concat(rndA, rotate(rndB)))), STATUS_OK);
        if (!Arrays.equals(rotate(rndA), crypt(authType, key, Cipher.DECRYPT_MODE, answer))) {
            throw new IllegalStateException("authentication failed, the card did not prove key " + keyNo);
        }
    }

    @Override
    public List<Integer> getApplicationIDs() {
        final byte[] data = readAllFrames(GET_APPLICATION_IDS);
        final List<Integer> aids = new ArrayList<>();
        for (int i = 0; i + 3 <= data.length; i += 3) {
            aids.add((int) fromLittleEndian(Arrays.copyOfRange(data, i, i + 3)));
        }
        return aids;
    }

    @Override
    public byte[] getVersion() {
        return readAllFrames(GET_VERSION);
    }

    @Override
    public void createApplication(int aid, byte keySettings1, byte keySettings2, byte[] isoFileId, byte[] dfName) {
        exchange(concat(new byte[] { CREATE_APPLICATION }, toLittleEndian(aid, 3),
                new byte[] { keySettings1, keySettings2 }, orEmpty(isoFileId), orEmpty(dfName)), STATUS_OK);
    }

    @Override
    public void createDelegatedApplication(byte[] aid, int damSlotNo, byte[] quotaLimit, byte keySettings1,
            byte keySettings2, byte[] isoFileId, byte[] dfName, byte[] applicationDefaultKey, byte[] damEncKey,
            byte[] damMacKey) {
        // slot version 0
        final byte[] firstFrame = concat(new byte[] { CREATE_DELEGATED_APPLICATION }, aid,
                toLittleEndian(damSlotNo, 2), new byte[] { 0 }, quotaLimit, new byte[] { keySettings1, keySettings2 },
                orEmpty(isoFileId), orEmpty(dfName));
        exchange(firstFrame, STATUS_ADDITIONAL_FRAME);

        // 7 random bytes, the 16-byte default key, its version 0, padding
        final byte[] keyData = new byte[ENCRYPTED_KEY_DATA_LENGTH];
        System.arraycopy(randomBytes(7), 0, keyData, 0, 7);
        System.arraycopy(applicationDefaultKey, 0, keyData, 7, 16);
        final byte[] encryptedKeyData = crypt(AuthType.AES, damEncKey, Cipher.ENCRYPT_MODE, keyData);
        final byte[] mac = mac(damMacKey, concat(firstFrame, encryptedKeyData));
        exchange(concat(new byte[] { STATUS_ADDITIONAL_FRAME }, encryptedKeyData, mac), STATUS_OK);
    }

    private byte[] readAllFrames(byte command) {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] response = transceive(new byte[] { command });
        data.write(response, 1, response.length - 1);
        while (response[0] == STATUS_ADDITIONAL_FRAME) {
            response = transceive(new byte[] { STATUS_ADDITIONAL_FRAME });
            data.write(response, 1, response.length - 1);
        }
        return data.toByteArray();
    }

    private byte[] exchange(byte[] frame, byte expectedStatus) {
        final byte[] response = transceive(frame);
        if (response[0] != expectedStatus) {
            throw new IllegalStateException(String.format("unexpected status 0x%02X for command 0x%02X",
                    response[0], frame[0]));
        }
        return Arrays.copyOfRange(response, 1, response.length);
    }

    private byte[] transceive(byte[] frame) {
        final byte[] response;
        try {
            response = apduHandler.apduExchange(frame);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (response == null || response.length == 0) {
            throw new IllegalStateException(String.format("no answer to command 0x%02X", frame[0]));
        }
        if (response[0] != STATUS_OK && response[0] != STATUS_ADDITIONAL_FRAME) {
            throw new IllegalStateException(String.format("command 0x%02X failed with status 0x%02X (%s)",
                    frame[0], response[0], commandSet));
        }
        return response;
    }

    /**
     * CBC with a zero IV and no padding: AES for {@link AuthType#AES}, two- or three-key triple
     * DES for {@link AuthType#Native}.
     */
    public static byte[] crypt(AuthType authType, byte[] key, int mode, byte[] data) {
        final boolean isAes = authType == AuthType.AES;
        final String algorithm = isAes ? "AES" : "DESede";
        try {
            final Cipher cipher = Cipher.getInstance(algorithm + "/CBC/NoPadding");
            final byte[] keyBytes = isAes || key.length == 24 ? key : concat(key, Arrays.copyOf(key, 8));
            cipher.init(mode, new SecretKeySpec(keyBytes, algorithm), new IvParameterSpec(new byte[blockSize(authType)]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cryptographic operation failed", e);
        }
    }

    public static int blockSize(AuthType authType) {
        return authType == AuthType.AES ? 16 : 8;
    }

    /**
     * AES CBC-MAC over the data padded with 0x80 and zeros: the first 8 bytes of the last block.
     */
    public static byte[] mac(byte[] key, byte[] data) {
        final byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
        padded[data.length] = (byte) 0x80;
        final byte[] encrypted = crypt(AuthType.AES, key, Cipher.ENCRYPT_MODE, padded);
        return Arrays.copyOfRange(encrypted, encrypted.length - 16, encrypted.length - 16 + MAC_LENGTH);
    }

    /** Rotates left by one byte. */
    public static byte[] rotate(byte[] bytes) {
        final byte[] rotated = Arrays.copyOfRange(bytes, 1, bytes.length + 1);
        rotated[bytes.length - 1] = bytes[0];
        return rotated;
    }

    public static byte[] randomBytes(int length) {
        final byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] toLittleEndian(long value, int length) {
        final byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static long fromLittleEndian(byte[] bytes) {
        long value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] concat(byte[]... parts) {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            result.write(part, 0, part.length);
        }
        return result.toByteArray();
    }

    private static byte[] orEmpty(byte[] bytes) {
        return bytes == null ? new byte[0] : bytes;
    }
}
