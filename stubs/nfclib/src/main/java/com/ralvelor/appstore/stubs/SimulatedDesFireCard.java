package com.ralvelor.appstore.stubs;

import static com.ralvelor.nfclib.desfire.DESFireEV1.STATUS_ADDITIONAL_FRAME;
import static com.ralvelor.nfclib.desfire.DESFireEV1.STATUS_OK;
import static com.ralvelor.nfclib.desfire.DESFireEV1.blockSize;
import static com.ralvelor.nfclib.desfire.DESFireEV1.concat;
import static com.ralvelor.nfclib.desfire.DESFireEV1.crypt;
import static com.ralvelor.nfclib.desfire.DESFireEV1.fromLittleEndian;
import static com.ralvelor.nfclib.desfire.DESFireEV1.randomBytes;
import static com.ralvelor.nfclib.desfire.DESFireEV1.rotate;
import static com.ralvelor.nfclib.desfire.DESFireEV1.toLittleEndian;

import com.ralvelor.nfclib.desfire.DESFireEV1;
import com.ralvelor.nfclib.sysinterfaces.IApduHandler;
import com.ralvelor.nfclib.sysinterfaces.IReader;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;

/**
 * Stand-in of a device: a simulated DESFire card. It answers the native commands of the card
 * library stand-in from its own state: its applications, its free memory, which shrinks when an
 * application is created, the version frames of an EV1 or EV2 card, and authentication with its
 * own keys, which fails when the reader uses another key.
 */
public class SimulatedDesFireCard implements IApduHandler {

    public static final int EV1_MAJOR_VERSION = 0x01;
    public static final int EV2_MAJOR_VERSION = 0x12;

    public static final int PICC_MASTER_KEY_NO = 0x00;
    public static final int DAM_AUTH_KEY_NO = 0x10;
    public static final int DAM_MAC_KEY_NO = 0x11;
    public static final int DAM_ENC_KEY_NO = 0x12;

    /** The aliases of the default keys in the store's key store, with their numbers on a card. */
    private static final Map<String, Integer> KEY_NUMBERS_BY_ALIAS = Map.of("ev1-master-key", PICC_MASTER_KEY_NO,
            "dam-auth-key", DAM_AUTH_KEY_NO, "dam-mac-key", DAM_MAC_KEY_NO, "dam-enc-key", DAM_ENC_KEY_NO);

    private static final byte OUT_OF_MEMORY = 0x0E;
    private static final byte ILLEGAL_COMMAND = 0x1C;
    private static final byte INTEGRITY_ERROR = 0x1E;
    private static final byte NO_SUCH_KEY = 0x40;
    private static final byte LENGTH_ERROR = 0x7E;
    private static final byte APPLICATION_NOT_FOUND = (byte) 0xA0;
    private static final byte AUTHENTICATION_ERROR = (byte) 0xAE;
    private static final byte DUPLICATE_ERROR = (byte) 0xDE;

    private static final int BLOCK_SIZE = 32;

    private final int majorVersion;
    private final int storageSizeInBytes;
    private final Map<Integer, byte[]> keys;
    /** Installed applications: AID to the bytes they take. */
    private final Map<Integer, Integer> applications = new LinkedHashMap<>();
    private int freeMemoryInBytes;
    private Integer authenticatedKeyNo;
    /** What the next additional frame (0xAF) of the reader continues. */
    private UnaryOperator<byte[]> continuation;

    /**
     * @param keys the card's keys by key number, e.g. {@link #PICC_MASTER_KEY_NO}
     */
    public SimulatedDesFireCard(int majorVersion, int storageSizeInBytes, Map<Integer, byte[]> keys) {
        this.majorVersion = majorVersion;
        this.storageSizeInBytes = storageSizeInBytes;
        this.keys = keys;
        this.freeMemoryInBytes = storageSizeInBytes;
    }

    /**
     * A card that holds the default keys of the key store under their key numbers.
     */
    public static SimulatedDesFireCard withKeysOf(KeyStore keyStore, char[] password, int majorVersion,
            int storageSizeInBytes) throws GeneralSecurityException {
        final Map<Integer, byte[]> keys = new HashMap<>();
        for (Map.Entry<String, Integer> alias : KEY_NUMBERS_BY_ALIAS.entrySet()) {
            keys.put(alias.getValue(), keyStore.getKey(alias.getKey(), password).getEncoded());
        }
        return new SimulatedDesFireCard(majorVersion, storageSizeInBytes, keys);
    }

    public synchronized Map<Integer, Integer> getApplications() {
        return new LinkedHashMap<>(applications);
    }

    public synchronized int getFreeMemoryInBytes() {
        return freeMemoryInBytes;
    }

    @Override
    public synchronized byte[] apduExchange(byte[] apdu) {
        final UnaryOperator<byte[]> next = continuation;
        continuation = null;
        final byte[] data = Arrays.copyOfRange(apdu, 1, apdu.length);
        try {
            if (apdu[0] == STATUS_ADDITIONAL_FRAME && next != null) {
                return next.apply(data);
            }
            switch (apdu[0]) {
                case DESFireEV1.AUTHENTICATE_NATIVE:
                    return authenticate(DESFireEV1.AuthType.Native, data[0]);
                case DESFireEV1.AUTHENTICATE_AES:
                    return authenticate(DESFireEV1.AuthType.AES, data[0]);
                case DESFireEV1.SELECT_APPLICATION:
                    return selectApplication((int) fromLittleEndian(data));
                case DESFireEV1.GET_VERSION:
                    return getVersion();
                case DESFireEV1.GET_APPLICATION_IDS:
                    return getApplicationIDs();
                case DESFireEV1.GET_FREE_MEMORY:
                    return concat(new byte[] { STATUS_OK }, toLittleEndian(freeMemoryInBytes, 3));
                case DESFireEV1.CREATE_APPLICATION:
                    return createApplication(data);
                case DESFireEV1.CREATE_DELEGATED_APPLICATION:
                    return createDelegatedApplication(apdu, data);
                default:
                    return status(ILLEGAL_COMMAND);
            }
        } catch (IndexOutOfBoundsException e) {
            return status(LENGTH_ERROR);
        }
    }

    @Override
    public IReader getReader() {
        throw new UnsupportedOperationException();
    }

    private byte[] authenticate(DESFireEV1.AuthType authType, int keyNo) {
        authenticatedKeyNo = null;
        final byte[] key = keys.get(keyNo);
        if (key == null) {
            return status(NO_SUCH_KEY);
        }
        final int blockSize = blockSize(authType);
        final byte[] rndB = randomBytes(blockSize);
        continuation = answer -> {
            if (answer.length != 2 * blockSize) {
                return status(LENGTH_ERROR);
            }
            final byte[] plain = crypt(authType, key, Cipher.DECRYPT_MODE, answer);
            if (!Arrays.equals(Arrays.copyOfRange(plain, blockSize, plain.length), rotate(rndB))) {
                return status(AUTHENTICATION_ERROR);
            }
            authenticatedKeyNo = keyNo;
            final byte[] rndA = Arrays.copyOf(plain, blockSize);
            return concat(status(STATUS_OK), crypt(authType, key, Cipher.ENCRYPT_MODE, rotate(rndA)));
        };
        return concat(status(STATUS_ADDITIONAL_FRAME), crypt(authType, key, Cipher.ENCRYPT_MODE, rndB));
    }

    private byte[] selectApplication(int aid) {
        authenticatedKeyNo = null;
        return aid == 0 || applications.containsKey(aid) ? status(STATUS_OK) : status(APPLICATION_NOT_FOUND);
    }

    /**
     * Three frames: hardware and software data (vendor, type, subtype, major and minor version,
     * storage size as 2^(n/2) bytes, protocol), then UID, batch number and production date.
     */
    private byte[] getVersion() {
        final byte storageSize = (byte) (Integer.numberOfTrailingZeros(storageSizeInBytes) << 1);
        final byte[] versionFrame = { 0x04, 0x01, 0x01, (byte) majorVersion, 0x00, storageSize, 0x05 };
        continuation = second -> {
            continuation = third -> concat(status(STATUS_OK), randomBytes(12), new byte[] { 0x01, 0x26 });
            return concat(status(STATUS_ADDITIONAL_FRAME), versionFrame);
        };
        return concat(status(STATUS_ADDITIONAL_FRAME), versionFrame);
    }

    private byte[] getApplicationIDs() {
        byte[] result = status(STATUS_OK);
        for (int aid : applications.keySet()) {
            result = concat(result, toLittleEndian(aid, 3));
        }
        return result;
    }

    /**
     * Needs authentication with the PICC master key. An application takes 32 bytes and 32 more per
     * key.
     */
    private byte[] createApplication(byte[] data) {
        if (!Integer.valueOf(PICC_MASTER_KEY_NO).equals(authenticatedKeyNo)) {
            return status(AUTHENTICATION_ERROR);
        }
        final int numberOfKeys = data[4] & 0x0F;
        return addApplication((int) fromLittleEndian(Arrays.copyOf(data, 3)), BLOCK_SIZE * (1 + numberOfKeys));
    }

    /**
     * Needs authentication with the DAM authentication key. The second frame carries the
     * application's default key encrypted with the DAM encryption key and a MAC over both frames
     * made with the DAM MAC key; the card checks the MAC.
     */
    private byte[] createDelegatedApplication(byte[] firstFrame, byte[] data) {
        if (!Integer.valueOf(DAM_AUTH_KEY_NO).equals(authenticatedKeyNo)) {
            return status(AUTHENTICATION_ERROR);
        }
        final byte[] macKey = keys.get(DAM_MAC_KEY_NO);
        if (macKey == null) {
            return status(NO_SUCH_KEY);
        }
        final int aid = (int) fromLittleEndian(Arrays.copyOf(data, 3));
        final int quotaInBytes = BLOCK_SIZE * (int) fromLittleEndian(Arrays.copyOfRange(data, 6, 8));
        continuation = keyFrame -> {
            final byte[] encryptedKeyData = Arrays.copyOf(keyFrame, DESFireEV1.ENCRYPTED_KEY_DATA_LENGTH);
            final byte[] mac = Arrays.copyOfRange(keyFrame, DESFireEV1.ENCRYPTED_KEY_DATA_LENGTH, keyFrame.length);
            if (!Arrays.equals(DESFireEV1.mac(macKey, concat(firstFrame, encryptedKeyData)), mac)) {
                return status(INTEGRITY_ERROR);
            }
            return addApplication(aid, quotaInBytes);
        };
        return status(STATUS_ADDITIONAL_FRAME);
    }

    private byte[] addApplication(int aid, int sizeInBytes) {
        if (applications.containsKey(aid)) {
            return status(DUPLICATE_ERROR);
        }
        if (sizeInBytes > freeMemoryInBytes) {
            return status(OUT_OF_MEMORY);
        }
        applications.put(aid, sizeInBytes);
        freeMemoryInBytes -= sizeInBytes;
        return status(STATUS_OK);
    }

    private static byte[] status(byte status) {
        return new byte[] { status };
    }
}
