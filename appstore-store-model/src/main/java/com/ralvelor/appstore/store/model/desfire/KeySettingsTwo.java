/*
 * Packs the key count, the short-file-ID flag and the key type into one byte. The count fills bits
 * 0 to 3, the flag fills bit 5, and the enum supplies bits 6 and 7.
 */
package com.ralvelor.appstore.store.model.desfire;

public class KeySettingsTwo implements KeySettings {
    public static final int FOUR_BIT_MASK = 0x0F;
    private final int numberOfKeys;
    private final boolean areShortFileIdsSupported;
    private final ApplicationKeyTypeEnum keyType;

    /**
     * The count is not range-checked; toBitMask keeps only its low four bits.
     */
    public KeySettingsTwo(int numberOfKeys, ApplicationKeyTypeEnum keyType, boolean areShortFileIdsSupported) {
        this.numberOfKeys = numberOfKeys;
        this.keyType = keyType;
        this.areShortFileIdsSupported = areShortFileIdsSupported;
    }

    @Override
    public String toString() {
        return "KeySettingsTwo{" +
                "numberOfKeys=" + this.numberOfKeys +
                ", areShortFileIdsSupported=" + areShortFileIdsSupported +
                ", keyType=" + keyType +
                '}';
    }

    @Override
    public byte toBitMask() {
        // Example: 3 keys, short file IDs and AES give 0x03 | 0x20 | 0x80 = 0xA3. A count of 16
        // masks to 0, and bit 4 is always 0.
        // bits 3-0 the number of keys
        int bitMask = FOUR_BIT_MASK & this.numberOfKeys;

        // bit 5
        bitMask |= ((this.areShortFileIdsSupported) ? 1 : 0) << 5;

        // bit 6-7
        bitMask |= this.keyType.getKeySettingsTwoBitMask();

        // AES's 0x80 is a negative byte, which sign-extends when OR-ed into the int; this cast
        // drops those upper bits, so the result is still 0x80-based.
        return (byte) bitMask;
    }

    /**
     * DES and TWOK3DES both map to 0x00, so the mask cannot tell them apart; THREEK3DES sets bit 6
     * and AES sets bit 7.
     */
    public enum ApplicationKeyTypeEnum {
        DES(0x00),
        TWOK3DES(0x00),
        THREEK3DES(0x40),
        AES(0x80);

        private final byte keySettingsTwoBitMask;

        ApplicationKeyTypeEnum(int keySettingsTwoBitMask) {
            this.keySettingsTwoBitMask = (byte) keySettingsTwoBitMask;
        }

        public byte getKeySettingsTwoBitMask() {
            return keySettingsTwoBitMask;
        }
    }
}
