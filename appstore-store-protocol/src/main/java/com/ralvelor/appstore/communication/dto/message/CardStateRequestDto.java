package com.ralvelor.appstore.communication.dto.message;

import java.util.Arrays;

/**
 * Asks for the installed and available applications of the card with this UID.
 */
public class CardStateRequestDto implements Message {

    private final byte[] uid;

    private CardStateRequestDto(byte[] uid) {
        this.uid = uid;
    }

    public static CardStateRequestDto newInstance(byte[] uid) {
        return new CardStateRequestDto(uid);
    }

    public byte[] getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "CardStateRequestDto{uid=" + Arrays.toString(uid) + '}';
    }
}
