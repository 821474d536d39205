/*
 * Wraps the raw bytes of one card command; it is built only through newInstance, and getCommand
 * returns the very array that was passed in.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

/**
 * A command for the card.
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
}
