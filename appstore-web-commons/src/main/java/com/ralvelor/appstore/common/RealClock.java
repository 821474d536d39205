/*
 * Reports the system time in whole seconds since the epoch.
 */
package com.ralvelor.appstore.common;

import java.time.Instant;

/**
 * The system clock.
 */
public class RealClock implements Clock {

    @Override
    public long getCurrentTimestamp() {
        return Instant.now().getEpochSecond();
    }
}
