/*
 * Shared base for the tray dialogs: each implementation builds its dialog in showDialog and passes
 * it to bringToFront, which raises it for the current OS and then shows it.
 */
package com.selladex.tray.icon.dialogs;

import com.selladex.config.AppProps;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.util.OS;

import javax.swing.JDialog;

public interface DialogManager {
    public static final SelladexLogger log = SelladexLogManager.getLogger(DialogManager.class);

    public void showDialog();

    public default void bringToFront(JDialog dialog) {
        if (dialog == null) {
            log.info("Dialog is null, can't bring to front");
            return;
        }
        log.info("Attempting to bring to front: " + dialog.getTitle());
        if (OS.MACOSX == AppProps.OS_NAME) {
            dialog.setAlwaysOnTop(true);
        }
        if (OS.WINDOWS == AppProps.OS_NAME) {
            dialog.toFront();
        }
        // Dialogs made by JOptionPane.createDialog are modal, so this call blocks until the dialog
        // closes.
        dialog.setVisible(true);
    }
}
