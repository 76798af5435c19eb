/*
 * Keeps the tray app's snooze state and shows a Swing dialog that starts or cancels it. Pressing
 * Snooze stores an end time, marks the tray icon snoozed, and schedules stopSnoozing on a one-shot
 * executor to run after the remaining seconds. Stopping clears the flag and the icon and calls
 * NetworkMonitorMain.triggerNetDisco, whether the timer fires or the user presses Cancel Snooze.
 * The snoozed flag is written both by dialog code and by the scheduler thread. snoozedUntil must
 * be set before setSnooze runs.
 */
package com.selladex.tray.icon.dialogs;

import com.selladex.NetworkMonitorMain;
import com.selladex.config.UserMessages;
import com.selladex.tray.icon.MenuManager;
import com.selladex.tray.icon.TrayIconGui;

import java.awt.Color;
import java.awt.GridLayout;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class SnoozeDialogManager implements DialogManager {
    private boolean snoozed = false;
    private LocalDateTime snoozedUntil;
    private boolean snoozeDialogIsOpen=false;
    private JDialog snoozeDialog=null;
    private TrayIconGui trayIconGui = TrayIconGui.getInstance();
    private MenuManager menuManager;
    /**
     * Replaced on every scheduleUnSnooze, and shutdownNow on the old executor drops its pending
     * unsnooze, so only the latest snooze ends the state.
     */
    private ScheduledExecutorService snoozeScheduler = Executors.newSingleThreadScheduledExecutor();

    public SnoozeDialogManager(MenuManager trayMenu) {
        this.menuManager=trayMenu;
    }

    public boolean isSnoozed() {
        return snoozed;
    }

    public void setSnoozed(boolean snooze) {
        this.snoozed = snooze;
    }

    public String getSnoozedFor() {
        Duration snoozeDuration = getSnoozeDuration();
        // Adds the remaining duration to LocalDateTime.MIN and prints only hours and minutes. A
        // 3-hour snooze logged right after it is set shows 02:59, because a few milliseconds have
        // already passed.
        return snoozeDuration == null ? null : LocalDateTime.MIN.plus(snoozeDuration).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    public String getSnoozedUntil() {
        // Pattern "h:mm a" pads minutes, so 3:05 PM prints as "3:05 PM".
        return snoozedUntil == null ? null : snoozedUntil.format(DateTimeFormatter.ofPattern("h:mm a"));
    }

    public Duration getSnoozeDuration() {
        // Measured from the current instant, so the result shrinks on each call and turns negative
        // once the end time has passed.
        return snoozedUntil == null ? null : Duration.between(LocalDateTime.now(), snoozedUntil);
    }

    public long getSnoozedPeriod() {
        Duration snoozeDuration = getSnoozeDuration();
        // Whole seconds, rounded down, or 0 when no end time has been set.
        return snoozeDuration == null ? 0 : snoozeDuration.getSeconds();
    }

    public void setSnoozedFor(int snoozeFor) {
        this.snoozedUntil = LocalDateTime.now().plusHours(snoozeFor);
    }

    public void scheduleUnSnooze(long unSnoozeDelay) {
        log.info("Starting to snooze");
        snoozeScheduler.shutdownNow();
        snoozeScheduler = Executors.newSingleThreadScheduledExecutor();

        // A zero or negative delay makes stopSnoozing run at once.
        snoozeScheduler.schedule(this::stopSnoozing, unSnoozeDelay, TimeUnit.SECONDS);
        // shutdown only refuses new tasks; by the executor's default policy the delayed
        // stopSnoozing still runs, and the thread ends after it.
        snoozeScheduler.shutdown();
    }

    public void setSnooze() {
        log.info("Snooze set for " + getSnoozedFor() + " until " + getSnoozedUntil());
        this.menuManager.getAppTrayIcon().setSnoozed(true);
        scheduleUnSnooze(getSnoozedPeriod());
    }

    public void stopSnoozing() {
        this.snoozed = false;
        this.menuManager.getAppTrayIcon().setSnoozed(false);
        NetworkMonitorMain.triggerNetDisco();
    }

    public void cancelSnooze() {
        log.info("Canceling snooze");
        stopSnoozing();
        // Drops the pending unsnooze task so stopSnoozing does not run a second time when the
        // timer would have fired.
        snoozeScheduler.shutdownNow();
    }

    @Override
    public void showDialog() {
        // A second call while the dialog is up only raises the existing one; snoozeDialog is
        // assigned below before bringToFront, so this reference is set by then.
        if(snoozeDialogIsOpen){
            snoozeDialog.toFront();
            return;
        }
        snoozeDialogIsOpen=true;

        JLabel snoozeLabel = new JLabel();

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1));
        // Hours from 0 to 24, starting at 0, so the Snooze button stays disabled until the slider
        // is moved.
        JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 24, 0);
        slider.setMajorTickSpacing(4);
        slider.setMinorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);

        JButton snoozeButton = new JButton();
        snoozeButton.setBackground(Color.LIGHT_GRAY);

        JButton[] buttons = {snoozeButton};
        panel.add(snoozeLabel);
        panel.add(slider);

        JOptionPane pane = new JOptionPane(
                panel, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, trayIconGui.MYE911_ICON, buttons, null);

        // Fires only on changes, so the branch below sets the first label text and button state
        // itself.
        slider.addChangeListener(e -> {
            snoozeLabel.setText("Snooze for " + slider.getValue() + " hrs");
            snoozeButton.setEnabled(slider.getValue() != 0);
        });

        if (snoozed) {
            snoozeLabel.setText("Snoozed Until: " + getSnoozedUntil());
            snoozeButton.setText("Cancel Snooze");
            slider.setVisible(false);
        } else {
            slider.setVisible(true);
            snoozeLabel.setText("Snooze for " + slider.getValue() + " hrs");
            snoozeButton.setText("Snooze");
            snoozeButton.setEnabled(slider.getValue() != 0);
        }


        JDialog dialog = pane.createDialog(UserMessages.Dialogs.SNOOZE.getTitle() );

        snoozeButton.addActionListener(e -> {
            // The dialog's step decides the branch: one opened with the slider starts a snooze,
            // and one opened while snoozed cancels it, even if the snooze has ended meanwhile.
            snoozed = slider.isVisible();
            if (snoozed) {
                dialog.dispose();
                setSnoozedFor(slider.getValue());
                setSnooze();
            } else {
                dialog.dispose();
                cancelSnooze();
            }
        });

        snoozeDialog = dialog;
        dialog.setIconImage(trayIconGui.LOGO_IMAGE_REG);
        bringToFront(snoozeDialog);
        // Reached once bringToFront returns; the dialog is disposed and the open flag reset
        // whether or not the button was pressed.
        dialog.dispose();
        snoozeDialogIsOpen=false;
    }

}
