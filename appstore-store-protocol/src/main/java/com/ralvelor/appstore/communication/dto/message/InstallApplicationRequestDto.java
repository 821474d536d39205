/*
 * Names the card by UID and the application by its approved-application id, the value the store
 * sends in ApprovedApplicationDto.getId and the test reads from a card-state reply before asking
 * to install.
 */
package com.ralvelor.appstore.communication.dto.message;

import java.util.Arrays;

/**
 * Asks to install the approved application with this id on the card with this UID.
 */
public class InstallApplicationRequestDto implements Message {

    private final byte[] uid;
    /**
     * A primitive long, so it can't be absent.
     */
    private final long approvedApplicationId;

    private InstallApplicationRequestDto(byte[] uid, long approvedApplicationId) {
        this.uid = uid;
        this.approvedApplicationId = approvedApplicationId;
    }

    public static InstallApplicationRequestDto newInstance(byte[] uid, long approvedApplicationId) {
        return new InstallApplicationRequestDto(uid, approvedApplicationId);
    }

    public byte[] getUid() {
        return uid;
    }

    public long getApprovedApplicationId() {
        return approvedApplicationId;
    }

    @Override
    public String toString() {
        return "InstallApplicationRequestDto{uid=" + Arrays.toString(uid) + ", approvedApplicationId="
                + approvedApplicationId + '}';
    }
}
