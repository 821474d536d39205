package com.ralvelor.nfclib.keystore.common;

/**
 * Stand-in of the card library: key constants.
 */
public interface IKeyConstants {

    enum KeyType {
        AES, TWO_KEY_TRIPLE_DES
    }
}
