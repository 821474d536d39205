package com.ralvelor.appstore.common;

/**
 * Source of the current time, so that callers can be given another time.
 */
public interface Clock {

    /**
     * @return the current time in seconds since the epoch
     */
    long getCurrentTimestamp();
}
