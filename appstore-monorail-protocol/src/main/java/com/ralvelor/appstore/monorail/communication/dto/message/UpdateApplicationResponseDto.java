/*
 * Immutable holder of one int aid, built only through newInstance because the constructor is
 * private; toString prints the aid in decimal, e.g. aid=1118481 for 0x111111.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

/**
 * Answers a UpdateApplicationRequestDto for the application with this AID.
 */
public class UpdateApplicationResponseDto {

    private final int aid;

    private UpdateApplicationResponseDto(int aid) {
        this.aid = aid;
    }

    public static UpdateApplicationResponseDto newInstance(int aid) {
        return new UpdateApplicationResponseDto(aid);
    }

    public int getAid() {
        return aid;
    }

    @Override
    public String toString() {
        return "UpdateApplicationResponseDto{aid=" + aid + '}';
    }
}
