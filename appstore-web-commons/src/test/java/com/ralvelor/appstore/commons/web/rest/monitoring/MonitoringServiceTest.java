/*
 * Checks that MonitoringService.ready(true) returns the message thrown by the constructor's check
 * lambda, and nothing else.
 */
package com.ralvelor.appstore.commons.web.rest.monitoring;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class MonitoringServiceTest {

    @Test
    public void readyPassesTheCardLibraryCheckAndReportsAFailingDatabase() {
        MonitoringService monitoringService = new MonitoringService(() -> {
            throw new IllegalStateException("database is down");
        }, "1.0", "7", "2026-01-01");

        // singletonList requires exactly this one entry, so any further reported problem fails the
        // assertion.
        assertEquals(Collections.singletonList("database is down"), monitoringService.ready(true));
    }
}
