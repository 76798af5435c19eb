package com.selladex.tray.icon.dialogs;

import com.selladex.config.UserMessages;
import com.selladex.tray.icon.AppTrayIcon;
import com.selladex.tray.icon.MenuManager;
import com.selladex.tray.icon.TrayIconGui;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

/**
 * About is a menu item that upon being selected will create a dialog popup with
 * the about title in the header and a body that has information regarding
 * the application. Links in the body open in the browser.
 */
public class AboutDialogManager implements DialogManager {

    /**
     * boolean to determine if the dialog is open or not. True is open, false is
     * closed.
     */
    private boolean aboutDialogIsOpen = false;

    /**
     * Dialog object that will be the popup dialog to show the user.
     */
    private JDialog aboutDialog = null;

    /**
     * TrayIconGui object. Utilizing the singleton pattern.
     */
    private TrayIconGui trayIconGui = TrayIconGui.getInstance();

    private AppTrayIcon appTrayIcon;
    private MenuManager menuManager;

    public AboutDialogManager(MenuManager menuManager) {
        this.menuManager = menuManager;
        this.appTrayIcon = menuManager.getAppTrayIcon();
    }

    @Override
    public void showDialog() {
        // A second request while the dialog is up only raises the existing one, so at most one
        // About dialog exists per manager.
        if (aboutDialogIsOpen) {
            aboutDialog.toFront();
            return;
        }

        aboutDialogIsOpen = true;

        // The message is rendered as HTML so that its links become hyperlink events handled below.
        JEditorPane jep = new JEditorPane("text/html", UserMessages.Dialogs.ABOUT.getMessage());
        jep.addHyperlinkListener(e -> {
            // Only clicks (ACTIVATED) open the browser; hover ENTERED and EXITED events are
            // ignored.
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                try {
                    menuManager.getAppTrayIcon().openPage(e.getURL().toString());
                } catch (Exception e1) {
                    log.error("Unable to open browser from About pane, Error: " + e1);
                    appTrayIcon.systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.UNABLE_TO_OPEN_BROWSER_MESSAGE);
                }
            }
        });
        // The empty options array means the pane shows no buttons, so the dialog is closed only
        // through its window controls.
        JOptionPane pane = new JOptionPane(jep, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION,
                trayIconGui.MYE911_ICON, new Object[]{}, null
        );
        jep.setEditable(false);
        // Matching the pane background makes the read-only editor look like plain dialog text.
        jep.setBackground(pane.getBackground());
        JDialog dialog = pane.createDialog(UserMessages.Dialogs.ABOUT.getTitle());
        aboutDialog = dialog;
        dialog.setIconImage(trayIconGui.LOGO_IMAGE_REG);
        //  Make sure the dialog comes up in front of all other windows on MAC OS
        bringToFront(aboutDialog);
        dialog.dispose();
        // Resetting the flag after the modal call lets the next menu selection build a fresh
        // dialog.
        aboutDialogIsOpen = false;
    }

}
