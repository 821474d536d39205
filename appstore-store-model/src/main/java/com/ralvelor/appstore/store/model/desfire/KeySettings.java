/*
 * Encodes a settings object as one byte of flag bits.
 */
package com.ralvelor.appstore.store.model.desfire;

public interface KeySettings {
    byte toBitMask();
}
