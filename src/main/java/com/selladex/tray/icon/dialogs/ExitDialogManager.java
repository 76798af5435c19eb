package com.selladex.tray.icon.dialogs;

import com.selladex.config.UserMessages;
import com.selladex.tray.icon.TrayIconGui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Quit is a menu item that upon being selected will create a dialog popup
 * asking the user if they are sure they want to exit the app. Yes and Cancel
 * are available to the user. If Yes is chosen then the application will
 * terminate. If Cancel is chosen then the dialog will close and the
 * application will continue to run.
 */
public class ExitDialogManager implements DialogManager {

    /**
     * boolean to determine if the dialog is open or not. True is open, false is
     * closed.
     */
    private boolean exitDialogIsOpen = false;

    /**
     * Dialog object that will be the popup dialog to show the user.
     */
    private JDialog exitDialog = null;

    /**
     * TrayIconGui object. Utilizing the singleton pattern.
     */
    private TrayIconGui trayIconGui = TrayIconGui.getInstance();

    @Override
    public void showDialog() {
        // A repeat selection while the dialog is up only raises the existing one instead of
        // stacking a second exit prompt.
        if (exitDialogIsOpen) {
            exitDialog.toFront();
            return;
        }

        exitDialogIsOpen = true;

        // The padding spaces widen the Yes button toward the width of Cancel.
        JButton yes = new JButton("   Yes   ");
        JButton cancel = new JButton("Cancel");
        yes.setBackground(Color.LIGHT_GRAY);
        cancel.setBackground(Color.LIGHT_GRAY);
        JButton[] buttons = {
                yes,
                cancel
        };
        // The explicit buttons replace the buttons that OK_CANCEL_OPTION would otherwise supply.
        JOptionPane pane = new JOptionPane(
                UserMessages.Dialogs.EXIT.getMessage(),
                JOptionPane.WARNING_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION,
                trayIconGui.MYE911_ICON,
                buttons,
                null
        );

        // The pane takes the root frame's orientation so the button order follows the same
        // left-to-right or right-to-left layout.
        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());

        JDialog dialog = pane.createDialog(UserMessages.Dialogs.EXIT.getTitle());
        exitDialog = dialog;
        dialog.setIconImage(trayIconGui.LOGO_IMAGE_REG);

        yes.addActionListener(ev -> {
            // Yes ends the whole JVM at once, so nothing after the modal call runs on this path.
            System.exit(0);
        });
        
        cancel.addActionListener(ev -> {
            // Disposing ends the modal wait in bringToFront, and showDialog then resets the open
            // flag.
            dialog.dispose();
        });
        
        // Gives initial focus to the pane's initial value before the dialog is shown.
        pane.selectInitialValue();
        //  Make sure the dialog comes up in front of all other windows on MAC OS
        bringToFront(exitDialog);
        // Reached only after the dialog closes by Cancel or the window control, since the modal
        // call blocks until then.
        dialog.dispose();
        exitDialogIsOpen = false;
    }

}
