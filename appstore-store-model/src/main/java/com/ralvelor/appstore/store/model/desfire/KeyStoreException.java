/*
 * Unchecked exception for a failed key load, with a message naming the key, its type, number and
 * version and wrapping the cause.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.ralvelor.nfclib.keystore.common.IKeyConstants;

public class KeyStoreException extends RuntimeException{
    public KeyStoreException( String keyName, int keyNo, byte currentKeyVersion, IKeyConstants.KeyType keyType, Throwable e) {
        // The version is a signed byte printed with %d, so 0x80 shows as -128.
        super(String.format("failed to load key '%s' of type '%s', keyNo=%d, keyVersion=%d", keyName, keyType, keyNo, currentKeyVersion), e);
    }
}
