/*
 * Runs the program's macOS behaviour in a fixed order, so later tests build on the state and logs
 * that earlier ones leave. The first test starts the whole program on a background thread. It
 * fills in the host in the Settings dialog and waits for the login-item and notification commands
 * in the osascript log, then for the registration dialog. The second calls the sleep and wake
 * callbacks of a new MacEventListener directly and finds the matching lines in the program log.
 * The third reads that log from its start.
 */
package com.selladex.jobs;

import com.selladex.NetworkMonitorMain;
import com.selladex.util.MacEventListener;

import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of MyE911 that differ as on macOS, on one program started with no host stored.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MacJobsIT extends StandInTest {

    @Test
    @Order(1)
    void job17SettingsOpenFirstThenTheLoginItemAndOsascriptNotifications() {
        // The osascript log's size is taken before the program starts, so the awaits below match
        // only commands written after this point.
        long osascript = mark(OSASCRIPT_LOG);
        // main runs on its own thread, which leaves the test thread free to wait for and drive the
        // dialogs it opens.
        new Thread(() -> NetworkMonitorMain.main(new String[0])).start();
        // awaitDialog compares titles with equals, so the leading space is part of the expected
        // title.
        JDialog settings = awaitDialog(" Settings");
        JTextField host = components(settings, JTextField.class).get(0);
        // The user home was wiped when StandInTest loaded, so an empty host field shows that no
        // host was read back.
        assertEquals("", host.getText());
        assertTrue(components(settings, JCheckBox.class).isEmpty());
        // setText runs through invokeAndWait, so the text is in the field before Save is pressed.
        onEdt(() -> host.setText(CIRRUS_URL));
        press(button(settings, JButton.class, "Save"));
        awaitClosed(settings);

        // awaitLine uses find, so the ^ and $ anchors make the whole line match; the braces are
        // escaped because they are regex syntax.
        awaitLine(OSASCRIPT_LOG, osascript, "^tell application \"System Events\" to make login item at end "
                + "with properties \\{path: \"/Applications/MyE911.app\", hidden: false\\}$");
        // The question mark is escaped so it matches literally rather than making the preceding
        // character optional.
        awaitLine(OSASCRIPT_LOG, osascript, "^display notification \"Server said it doesn't know you\\?\" "
                + "with title \"MyE911: \" subtitle \"I can't get info about you.\"$");
        JDialog registration = awaitDialog(" Device registration");
        // The registration dialog is disposed on the event thread so that it is no longer showing
        // for the tests that follow.
        onEdt(registration::dispose);
        awaitClosed(registration);
    }

    @Test
    @Order(2)
    void job15SleepAndWakeStopAndStartMonitoring() {
        // The callbacks are called directly on this listener, with no system sleep or wake event
        // behind them.
        MacEventListener listener = new MacEventListener();
        NetworkMonitorMain.startMonitoring();
        // Marked after startMonitoring, so any start line it writes is not taken for the wake line
        // awaited below.
        long log = mark(LOG);
        listener.systemAboutToSleep(new EventObject(this));
        awaitLine(LOG, log, "Stopping to monitor network environment changes");
        // A fresh mark means the start line must come after the stop line, not from earlier
        // output.
        log = mark(LOG);
        listener.screenAwoke(new EventObject(this));
        awaitLine(LOG, log, "Starting to monitor network environment changes");
    }

    @Test
    @Order(3)
    void job18LogFileIsWrittenBelowTheMacLogFolder() {
        // Offset 0 reads the whole log, including the lines written during the first test.
        String log = readFrom(LOG, 0);
        // The log is passed as the failure message, so a failing run shows what was written.
        assertTrue(log.contains("NetworkMonitorMain - Adding app to Login Items"), log);
    }
}
