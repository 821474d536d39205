/*
 * Names the application to remove by its AID and the card by its UID bytes; it is built only
 * through newInstance, with no checks.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

import java.util.Arrays;

/**
 * Asks to remove the application with this AID on the card with this UID.
 */
public class RemoveApplicationRequestDto {

    private final byte[] uid;
    private final int aid;

    private RemoveApplicationRequestDto(byte[] uid, int aid) {
        this.uid = uid;
        this.aid = aid;
    }

    public static RemoveApplicationRequestDto newInstance(byte[] uid, int aid) {
        return new RemoveApplicationRequestDto(uid, aid);
    }

    public byte[] getUid() {
        return uid;
    }

    public int getAid() {
        return aid;
    }

    /**
     * Prints the UID byte by byte through Arrays.toString, and a null UID as null.
     */
    @Override
    public String toString() {
        return "RemoveApplicationRequestDto{uid=" + Arrays.toString(uid) + ", aid=" + aid + '}';
    }
}
