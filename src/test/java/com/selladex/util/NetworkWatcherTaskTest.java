package com.selladex.util;

import com.selladex.config.ClientConfigs;
import com.selladex.jobs.StandInTest;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetworkWatcherTaskTest extends StandInTest {
    private final NetworkWatcherTask task = new NetworkWatcherTask();

    @AfterEach
    void restoreFacts() throws Exception {
        setFacts();
    }

    @Test
    void eachPollReportsOnlyWhatChangedSinceTheLast() throws Exception {
        assertTrue(task.monitorIpMacDevices());
        assertFalse(task.monitorIpMacDevices());
        assertTrue(task.monitorBssid());
        assertFalse(task.monitorBssid());
        setFacts("BSSID=00:1a:2b:3c:4d:02");
        assertTrue(task.monitorBssid());
        assertFalse(task.monitorIpMacDevices());
    }

    @Test
    void aChangeThatRevertsWithinTheDwellingTimeSendsNothing() throws Exception {
        ClientConfigs.setAppArgs(Collections.singletonMap("dwelling", "2"));
        task.monitorIpMacDevices();
        task.monitorBssid();
        long log = mark(LOG);
        setFacts("BSSID=00:1a:2b:3c:4d:02");
        task.run();
        awaitLine(LOG, log, "Starting dwelling scheduler");
        setFacts();
        task.run();
        awaitLine(LOG, log, "Dwelling expired");
        sleep(500);
        assertFalse(readFrom(LOG, log).contains("Network environment has been changed"), readFrom(LOG, log));
    }
}
