/*
 * Wraps the raw bytes the card answered with, as a Message; it is built only through newInstance,
 * and getResponse returns the array that was passed in.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

import java.util.Arrays;

/**
 * The card's answer to a command.
 */
public class DesFireResponseDto implements Message {

    private final byte[] response;

    private DesFireResponseDto(byte[] response) {
        this.response = response;
    }

    public static DesFireResponseDto newInstance(byte[] response) {
        return new DesFireResponseDto(response);
    }

    public byte[] getResponse() {
        return response;
    }

    /**
     * Arrays.toString lists each byte as a signed decimal, so 0xFF prints as -1, and a null array
     * prints as null.
     */
    @Override
    public String toString() {
        return "DesFireResponseDto{response=" + Arrays.toString(response) + '}';
    }
}
