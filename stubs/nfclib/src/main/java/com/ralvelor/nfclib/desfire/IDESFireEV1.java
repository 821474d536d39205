package com.ralvelor.nfclib.desfire;

import java.util.List;

/**
 * Stand-in of the card library: the DESFire commands, sent in native framing. Every call throws
 * an unchecked exception when the card answers with an error status.
 */
public interface IDESFireEV1 {

    void setCommandSet(DESFireEV1.CommandSet commandSet);

    /**
     * @return the free memory of the card in bytes
     */
    int getFreeMem();

    void selectApplication(int aid);

    void authenticate(int keyNo, byte[] key, DESFireEV1.AuthType authType);

    List<Integer> getApplicationIDs();

    /**
     * @return the 28 bytes of the three version frames: hardware, software and production data
     */
    byte[] getVersion();

    void createApplication(int aid, byte keySettings1, byte keySettings2, byte[] isoFileId, byte[] dfName);

    /**
     * aid (3 bytes) and quotaLimit (2 bytes, in 32-byte blocks) are given least significant byte
     * first, as they are sent. The application's default key travels encrypted with the DAM
     * encryption key, and the command is authenticated with a MAC made with the DAM MAC key.
     */
    void createDelegatedApplication(byte[] aid, int damSlotNo, byte[] quotaLimit, byte keySettings1,
            byte keySettings2, byte[] isoFileId, byte[] dfName, byte[] applicationDefaultKey, byte[] damEncKey,
            byte[] damMacKey);
}
