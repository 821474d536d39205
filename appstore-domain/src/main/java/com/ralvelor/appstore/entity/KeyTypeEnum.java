/*
 * Supported key algorithms, each pairing a key length in bytes with its DESFire EV1 authentication
 * type; both constants use 16-byte keys but authenticate differently.
 */
package com.ralvelor.appstore.entity;

import com.ralvelor.nfclib.desfire.DESFireEV1;

public enum KeyTypeEnum {
    AES(16, DESFireEV1.AuthType.AES),
    TWO_KEY_TRIPLE_DES(16, DESFireEV1.AuthType.Native);

    private final int lengthInBytes;

    private final DESFireEV1.AuthType authType;

    KeyTypeEnum(int lengthInBytes, DESFireEV1.AuthType authType) {
        this.lengthInBytes = lengthInBytes;
        this.authType = authType;
    }

    public int getLengthInBytes() {
        return lengthInBytes;
    }

    public DESFireEV1.AuthType getAuthType() {
        return authType;
    }
}
