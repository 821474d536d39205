/*
 * Holds four permission flags and packs them into the low four bits of one byte. Each flag sets
 * one bit in toBitMask, and bits 4 to 7 stay zero because the mask starts from FLAGS_RFU.
 */
package com.ralvelor.appstore.store.model.desfire;

public class KeySettingsOne implements KeySettings {
    public static final int FLAGS_RFU = 0x00;

    private final boolean isConfigChangeable;
    private final boolean isPiccMKeyChangeable;
    private final boolean isReadDirWithoutPiccMKeyAuthAllowed;
    private final boolean isCreateDeleteAppWithoutPiccMKeyAuthAllowed;

    public KeySettingsOne(boolean isConfigChangeable,
                          boolean isPiccMKeyChangeable,
                          boolean isReadDirWithoutPiccMKeyAuthAllowed,
                          boolean isCreateDeleteAppWithoutPiccMKeyAuthAllowed) {
        this.isConfigChangeable = isConfigChangeable;
        this.isPiccMKeyChangeable = isPiccMKeyChangeable;
        this.isReadDirWithoutPiccMKeyAuthAllowed = isReadDirWithoutPiccMKeyAuthAllowed;
        this.isCreateDeleteAppWithoutPiccMKeyAuthAllowed = isCreateDeleteAppWithoutPiccMKeyAuthAllowed;
    }

    @Override
    public String toString() {
        return "KeySettingsOne{" +
                "isConfigChangeable=" + isConfigChangeable +
                ", isPiccMKeyChangeable=" + isPiccMKeyChangeable +
                ", isReadDirWithoutPiccMKeyAuthAllowed=" + isReadDirWithoutPiccMKeyAuthAllowed +
                ", isCreateDeleteAppWithoutPiccMKeyAuthAllowed=" + isCreateDeleteAppWithoutPiccMKeyAuthAllowed +
                '}';
    }

    @Override
    public byte toBitMask() {
        // Starting from zero leaves the upper four bits clear.
        int bitMask = FLAGS_RFU;

        // Example: config changeable plus directory read without the master key gives 0x08 | 0x02
        // = 0x0A, and all four flags give 0x0F.
        if (this.isConfigChangeable)
            bitMask |= 0x08;

        if (this.isPiccMKeyChangeable)
            bitMask |= 0x01;

        if (this.isReadDirWithoutPiccMKeyAuthAllowed)
            bitMask |= 0x02;

        if (this.isCreateDeleteAppWithoutPiccMKeyAuthAllowed)
            bitMask |= 0x04;

        // The value is at most 0x0F, so narrowing to a byte keeps it unchanged.
        return (byte) bitMask;
    }
}
