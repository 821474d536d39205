package com.ralvelor.appstore.communication.dto.message;

import java.util.Arrays;

/**
 * A command the store sends to the card through the phone app.
 */
public class DesFireCommandDto {

    private final byte[] command;

    private DesFireCommandDto(byte[] command) {
        this.command = command;
    }

    public static DesFireCommandDto newInstance(byte[] command) {
        return new DesFireCommandDto(command);
    }

    public byte[] getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "DesFireCommandDto{command=" + Arrays.toString(command) + '}';
    }
}
