/*
 * Carries only the AID of the application a removal answer refers to; it is set through
 * newInstance and read back with getAid.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

/**
 * Answers a RemoveApplicationRequestDto for the application with this AID.
 */
public class RemoveApplicationResponseDto {

    private final int aid;

    private RemoveApplicationResponseDto(int aid) {
        this.aid = aid;
    }

    public static RemoveApplicationResponseDto newInstance(int aid) {
        return new RemoveApplicationResponseDto(aid);
    }

    public int getAid() {
        return aid;
    }

    /**
     * Prints the AID as a decimal int.
     */
    @Override
    public String toString() {
        return "RemoveApplicationResponseDto{aid=" + aid + '}';
    }
}
