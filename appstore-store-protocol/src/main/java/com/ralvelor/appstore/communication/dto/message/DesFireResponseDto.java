/*
 * Wraps the card's raw answer bytes; the array is kept as given, without copying, and getResponse
 * returns that same array.
 */
package com.ralvelor.appstore.communication.dto.message;

import java.util.Arrays;

/**
 * The card's answer to a DesFireCommandDto, relayed by the phone app.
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

    @Override
    public String toString() {
        return "DesFireResponseDto{response=" + Arrays.toString(response) + '}';
    }
}
