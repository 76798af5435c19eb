/*
 * Tests NetworkWatcherTask's change detection, dwelling and discovery sending by rewriting the
 * host facts to move the computer between access points. The facts are restored after each test.
 * Dwelling tests first set the dwelling time and take a baseline with monitorIpMacDevices and
 * monitorBssid, so that a later run sees only the BSSID change. Results are read from the program
 * log after a mark.
 */
package com.selladex.util;

import com.selladex.config.ClientConfigs;
import com.selladex.data.net.disco.request.SsidTO;
import com.selladex.jobs.StandInTest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetworkWatcherTaskTest extends StandInTest {
    /**
     * JUnit creates a new test instance for each test method, so each test starts with a task that
     * has seen nothing.
     */
    private final NetworkWatcherTask task = new NetworkWatcherTask();

    @AfterEach
    void restoreFacts() throws Exception {
        // Writes back the facts snapshot so the next test starts from the default BSSID.
        setFacts();
    }

    /**
     * Takes the baseline with a two-second dwelling time, then moves the computer to another
     * access point and polls, which opens a dwelling window. Returns the log mark taken before the
     * move.
     */
    private long openDwellingWindow() throws Exception {
        ClientConfigs.setAppArgs(Collections.singletonMap("dwelling", "2"));
        // These baseline calls make the task remember the current network, so the run below reacts
        // only to the BSSID change.
        task.monitorIpMacDevices();
        task.monitorBssid();
        long log = mark(LOG);
        setFacts("BSSID=00:1a:2b:3c:4d:02");
        task.run();
        return log;
    }

    @Test
    void eachPollReportsOnlyWhatChangedSinceTheLast() throws Exception {
        // The first poll reports a change because nothing was seen before; an identical second
        // poll reports none.
        assertTrue(task.monitorIpMacDevices());
        assertFalse(task.monitorIpMacDevices());
        assertTrue(task.monitorBssid());
        assertFalse(task.monitorBssid());
        // A new BSSID is reported by monitorBssid but not by monitorIpMacDevices.
        setFacts("BSSID=00:1a:2b:3c:4d:02");
        assertTrue(task.monitorBssid());
        assertFalse(task.monitorIpMacDevices());
    }

    @Test
    void aChangeThatRevertsWithinTheDwellingTimeSendsNothing() throws Exception {
        long log = openDwellingWindow();
        awaitLine(LOG, log, "Starting dwelling scheduler");
        // The change is reverted while the two-second window is still open.
        setFacts();
        task.run();
        awaitLine(LOG, log, "Dwelling expired");
        // The extra half second gives a late send time to reach the log before its absence is
        // checked.
        sleep(500);
        assertFalse(readFrom(LOG, log).contains("Network environment has been changed"), readFrom(LOG, log));
    }

    @Test
    void aForcedDiscoveryDuringADwellingWindowSendsAfterTheDwelling() throws Exception {
        long log = openDwellingWindow();
        setFacts();
        // A forced discovery during the window is expected to send after the dwelling, even though
        // the facts are back to their defaults.
        task.triggerNetDisco();
        task.run();
        awaitLine(LOG, log, "Network environment has been changed");
    }

    @Test
    void eachDwellingWindowEndsTheThreadOfTheWindowBefore() throws Exception {
        ClientConfigs.setAppArgs(Collections.singletonMap("dwelling", "1"));
        task.monitorIpMacDevices();
        task.monitorBssid();
        // Threads started from inside the poller join this group by default, so dwelling threads
        // created by its task.run calls can be counted.
        ThreadGroup group = new ThreadGroup("dwelling");
        Thread poller = new Thread(group, () -> {
            // Each of the two rounds moves the computer, runs, moves it back, runs again, waits
            // for expiry, then pauses one second.
            for (int window = 0; window < 2; window++) {
                long log = mark(LOG);
                try {
                    setFacts("BSSID=00:1a:2b:3c:4d:02");
                    task.run();
                    setFacts();
                } catch (Exception e) {
                    // setFacts throws IOException, which a Runnable cannot declare, so it is
                    // wrapped.
                    throw new IllegalStateException(e);
                }
                task.run();
                awaitLine(LOG, log, "Dwelling expired");
                sleep(1000);
            }
        });
        poller.start();
        poller.join();
        // Once the poller has ended, one live thread in the group means the first window's thread
        // ended when the second window began.
        await("one dwelling thread left", 10, () -> group.activeCount() == 1);
    }

    @Test
    void aChangeWhileTheLastRequestIsBuiltStillSendsTheNewest() throws Exception {
        // firstHeld opens once the first call is inside getWlanEnvironment; release lets that call
        // continue.
        CountDownLatch firstHeld = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        task.setRsNetworkInterface(new RSNetworkInterface() {
            @Override
            public List<SsidTO> getWlanEnvironment() {
                // Only the first call blocks; later calls go straight to the real implementation.
                if (calls.incrementAndGet() == 1) {
                    firstHeld.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return super.getWlanEnvironment();
            }
        });
        long log = mark(LOG);
        try {
            task.handleNetworkChanges();
            firstHeld.await();
            // The second call starts while the first worker is still held in its scan.
            task.handleNetworkChanges();
            // The send is awaited while the first worker is still blocked.
            awaitLine(LOG, log, "Sending location request");
        } finally {
            // Releasing in finally keeps the blocked worker from hanging if the await fails.
            release.countDown();
        }
        await("both workers to end", 60, () -> !task.isNetworkDiscoveryInProgress());
        // With limit -1, split keeps trailing empty parts, so the part count minus one is the
        // number of occurrences; for example "a X b X" splits into 3 parts, giving 2.
        assertEquals(1, readFrom(LOG, log).split("Sending location request", -1).length - 1);
    }
}
