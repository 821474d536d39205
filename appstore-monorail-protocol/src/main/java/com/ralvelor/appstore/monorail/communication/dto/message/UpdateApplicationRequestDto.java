/*
 * Names the application to update by its AID and the card by its UID bytes, stored as given; it is
 * built only through newInstance.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

import java.util.Arrays;

/**
 * Asks to update the application with this AID on the card with this UID.
 */
public class UpdateApplicationRequestDto {

    private final byte[] uid;
    private final int aid;

    private UpdateApplicationRequestDto(byte[] uid, int aid) {
        this.uid = uid;
        this.aid = aid;
    }

    public static UpdateApplicationRequestDto newInstance(byte[] uid, int aid) {
        return new UpdateApplicationRequestDto(uid, aid);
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
        return "UpdateApplicationRequestDto{uid=" + Arrays.toString(uid) + ", aid=" + aid + '}';
    }
}
