package com.ralvelor.appstore.common.util;

/**
 * Byte and time helpers. Multi-byte arrays are built most significant byte first.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the current time in milliseconds since the epoch
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * "3f01" gives {0x3F, 0x01}. The string must hold an even number of hex digits.
     */
    public static byte[] getByteArray(String hexString) {
        final byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * {0x3F, 0x01} gives "3F01".
     */
    public static String getHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static byte[] getThreeBytesArray(int value) {
        return new byte[] { (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    public static byte[] getTwoBytesArray(int value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /**
     * @return a new array with the bytes in reverse order
     */
    public static byte[] flipByteOrder(byte[] bytes) {
        final byte[] flipped = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            flipped[i] = bytes[bytes.length - 1 - i];
        }
        return flipped;
    }
}
