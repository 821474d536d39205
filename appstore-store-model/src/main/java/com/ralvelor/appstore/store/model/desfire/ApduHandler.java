/*
 * Exchanges one APDU byte array for a response byte array.
 */
package com.ralvelor.appstore.store.model.desfire;

public interface ApduHandler {
    byte[] apduExchange( byte[] apdu);
}
