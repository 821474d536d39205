/*
 * Pairs a success flag with an optional error code; instances are built only through newInstance.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

/**
 * Outcome of a request. The error code is null when there is none.
 */
public class StatusCodeDto {

    /**
     * UNKNOWN_ERROR is the only code this enum offers.
     */
    public enum ErrorCodeEnum {
        UNKNOWN_ERROR
    }

    private final boolean success;
    private final ErrorCodeEnum errorCode;

    private StatusCodeDto(boolean success, ErrorCodeEnum errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    /**
     * Takes both values as given. Nothing ties them together, so success true with a non-null
     * error code is accepted.
     */
    public static StatusCodeDto newInstance(boolean success, ErrorCodeEnum errorCode) {
        return new StatusCodeDto(success, errorCode);
    }

    public boolean isSuccess() {
        return success;
    }

    public ErrorCodeEnum getErrorCode() {
        return errorCode;
    }
}
