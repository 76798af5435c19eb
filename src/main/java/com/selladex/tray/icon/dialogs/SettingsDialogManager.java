/*
 * Builds the settings dialog, prefilled from ClientConfigs, with the host, the monitor frequency
 * and, when LLDP is installed, the LLDP switch and timeout. The Save listener compares each field
 * with the current config, putting changed values into one map and failures into an error list;
 * both are created anew on each call. After the modal dialog closes, changes are written in one
 * updateParams call followed by network discovery, and all errors are shown in one tray popup.
 */
package com.selladex.tray.icon.dialogs;

import com.selladex.NetworkMonitorMain;
import com.selladex.auth.RsJwt;
import com.selladex.config.AppProps;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.tray.icon.MenuManager;
import com.selladex.tray.icon.TrayIconGui;
import com.selladex.util.OS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.TrayIcon;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Settings is a menu item that upon being selected will create a settings dialog
 * popup. The host, monitor frequency and LLDP properties are displayed on this dialog.
 */
public class SettingsDialogManager implements DialogManager {

    /**
     * boolean to determine if the dialog is open or not. True is open, false is
     * closed.
     */
    private boolean settingsDialogIsOpen = false;

    /**
     * Dialog object that will be the popup dialog to show the user.
     */
    private JDialog settingsDialog = null;

    /**
     * TrayIconGui object. Utilizing the singleton pattern.
     */
    private TrayIconGui trayIconGui = TrayIconGui.getInstance();
    private MenuManager menuManager;

    public SettingsDialogManager(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void showDialog() {
        // A second call while the dialog is still showing only raises the existing one instead of
        // building another.
        if (settingsDialogIsOpen) {
            settingsDialog.toFront();
            return;
        }

        settingsDialogIsOpen = true;

        JButton save = new JButton("   Save   ");
        JButton cancel = new JButton("Cancel");
        save.setBackground(Color.LIGHT_GRAY);
        cancel.setBackground(Color.LIGHT_GRAY);
        JButton[] buttons = {
                save,
                cancel
        };

        //  Formatter that parses the text fields as integers
        NumberFormat format = NumberFormat.getInstance();
        // Grouping is off so a value such as 1500 shows as "1500", not "1,500", which matters
        // because Save stores the field text.
        format.setGroupingUsed(false);
        NumberFormatter numberFormatter = new NumberFormatter(format);
        numberFormatter.setValueClass(Integer.class);
        // Any text may be typed while editing; getValue returns an Integer, and it only changes
        // when the text commits as one.
        numberFormatter.setAllowsInvalid(true);
        JPanel panel = new JPanel();
        // Five rows hold the host label, host field, frequency label, frequency panel and a
        // spacer; three more hold the LLDP checkbox, timeout label and timeout panel when LLDP is
        // installed.
        panel.setLayout(new GridLayout(
                ClientConfigs.LLDP_CONFIGS.isLldpInstalled() ? 8 : 5,
                1
        ));
        JTextField hostTextField = new JTextField(ClientConfigs.URL_PATHS.getCirrusDefaultUrl(), 30);
        JFormattedTextField freqTextField = new JFormattedTextField(numberFormatter);
        JFormattedTextField lldpTimeoutTextField = new JFormattedTextField(numberFormatter);
        JCheckBox lldpEnabledCheckBox = new JCheckBox("Enable/Disable LLDP", ClientConfigs.LLDP_CONFIGS.isLldpEnabled());
        // The timeout is editable only while LLDP is enabled; the checkbox listener keeps this in
        // step.
        lldpTimeoutTextField.setEnabled(ClientConfigs.LLDP_CONFIGS.isLldpEnabled());

        JPanel freqPanel = new JPanel();
        // Kept in a variable, unlike the frequency's sec label, so it can be disabled along with
        // the LLDP controls.
        JLabel lldpSecLabel = new JLabel("<html><b>&nbsp;sec</b></html>");
        freqPanel.setLayout(new BorderLayout());
        freqTextField.setValue(ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        freqTextField.setColumns(3);
        freqPanel.add(freqTextField, BorderLayout.WEST);
        freqPanel.add(
                new JLabel("<html><b>&nbsp;sec</b></html>"),
                BorderLayout.CENTER
        );

        JPanel lldpTimeoutPanel = new JPanel();
        lldpTimeoutPanel.setLayout(new BorderLayout());
        lldpTimeoutTextField.setValue(ClientConfigs.LLDP_CONFIGS.getLldpListenerTimeout());
        lldpTimeoutTextField.setColumns(3);
        lldpTimeoutPanel.add(lldpTimeoutTextField, BorderLayout.WEST);
        lldpTimeoutPanel.add(lldpSecLabel, BorderLayout.CENTER);
        JLabel lldpTimeoutLabel = new JLabel("<html><b>LLDP Timeout</b></html>");
        panel.add(new JLabel("<html><b>Host</b></html>"));
        panel.add(hostTextField);
        panel.add(new JLabel("<html><b>Monitor Frequency</b></html>"));
        panel.add(freqPanel);
        panel.add(new JLabel());
        if (ClientConfigs.LLDP_CONFIGS.isLldpInstalled()) {
            panel.add(lldpEnabledCheckBox);
            panel.add(lldpTimeoutLabel);
            panel.add(lldpTimeoutPanel);
            // With the driver down the LLDP controls are disabled, so the user cannot change them.
            if (!ClientConfigs.LLDP_CONFIGS.isLldpDriverRunning()) {
                lldpEnabledCheckBox.setEnabled(false);
                lldpEnabledCheckBox.setText("LLDP Driver is not running");
                lldpTimeoutLabel.setEnabled(false);
                lldpTimeoutTextField.setEnabled(false);
                lldpSecLabel.setEnabled(false);
            }
        }

        JOptionPane pane = new JOptionPane(
                panel,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION,
                trayIconGui.MYE911_ICON,
                buttons,
                null
        );

        JDialog dialog = pane.createDialog(UserMessages.Dialogs.SETTINGS.getTitle());
        dialog.setIconImage(trayIconGui.LOGO_IMAGE_REG);

        settingsDialog = dialog;

        lldpEnabledCheckBox.addActionListener(ev -> lldpTimeoutTextField.setEnabled(lldpEnabledCheckBox.isSelected()));

        // Filled by the Save listener and read only after bringToFront returns, once the dialog
        // has closed.
        List<String> errors = new ArrayList<>();
        Map<String, String> newParams = new HashMap<>();
        save.addActionListener(ev -> {
            // The dialog is closed first; the checks below still run and only fill newParams and
            // errors.
            dialog.dispose();
            try {
                String newApi = ClientConfigs.fixHttpPrefix(ClientConfigs.hostSanityCheck(hostTextField.getText()));
                // Only a host that differs from the current default URL is saved; such a change
                // also clears the stored JWT and resets to the standard menu.
                if (!StringUtils.equals(newApi, ClientConfigs.URL_PATHS.getCirrusDefaultUrl())) {
                    log.info("New API " + newApi);
                    newParams.put(AppProps.API, newApi);
                    RsJwt.clearJwt();
                    menuManager.setStandardMenu();
                }
            } catch (Exception e) {
                log.error("Unable to update client api setting, error message " + e.getMessage());
                errors.add("Was unable to set api to \"" + hostTextField.getText() + "\", error " + e.getMessage());
            }
            //  LLDP
            try {
                // Both LLDP values share this try, so if the timeout value cannot be unboxed, a
                // change to the enabled flag is skipped too.
                int newLldpTimeout = (Integer) lldpTimeoutTextField.getValue();
                boolean newLldpEnabled =  lldpEnabledCheckBox.isSelected();
                if (newLldpTimeout != ClientConfigs.LLDP_CONFIGS.getLldpListenerTimeout()) {
                    // The comparison uses the committed value, but what is stored is the field
                    // text.
                    newParams.put(AppProps.LLDP_TIMEOUT, lldpTimeoutTextField.getText());
                }
                if (ClientConfigs.LLDP_CONFIGS.isLldpEnabled() != newLldpEnabled) {
                    newParams.put(AppProps.LLDP, newLldpEnabled ? "true" : "false");
                }
            } catch (Exception e) {
                errors.add("Unable to set LLDP timeout to \"" + lldpTimeoutTextField.getText() + "\"");
            }
            //  FREQ
            try {
                // Same as the timeout: committed value against config, with the field text stored
                // on a change.
                int newNetMonFreq = (Integer) freqTextField.getValue();
                if (newNetMonFreq != ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency()) {
                    newParams.put(AppProps.FREQ, freqTextField.getText());
                }
            } catch (Exception e) {
                errors.add("Unable to set Monitor Frequency to \"" + freqTextField.getText() + "\"");
            }
            log.info("Params to update: " + newParams);
            // Nothing is written and discovery is not triggered when no field changed. Example:
            // changing only the frequency from 30 to 60 gives a map with the FREQ key set to "60",
            // one updateParams call, then triggerNetDisco.
            if (MapUtils.isNotEmpty(newParams)) {
                ClientConfigs.updateParams(newParams);
                NetworkMonitorMain.triggerNetDisco();
            }
        });
        // On macOS the LLDP controls are unchecked and disabled before showing, so Save reads the
        // checkbox as false and, if LLDP is enabled in config, stores "false".
        if (OS.MACOSX == AppProps.OS_NAME) {
            lldpEnabledCheckBox.setSelected(false);
            lldpEnabledCheckBox.setEnabled(false);
            lldpTimeoutLabel.setEnabled(false);
            lldpTimeoutTextField.setEnabled(false);
            lldpSecLabel.setEnabled(false);
        }
        // Cancel closes without writing anything, since newParams and errors stay empty.
        cancel.addActionListener(ev -> dialog.dispose());

        // Blocks until the dialog closes through Save, Cancel or the window control; only then is
        // the open flag cleared.
        bringToFront(dialog);
        dialog.dispose();
        settingsDialogIsOpen = false;



        // Each error becomes one line starting with "- "; two failures give two such lines in a
        // single error popup.
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            errors.forEach(e -> sb.append("- ").append(e).append("\n"));
            log.warn("Errors while updating client params:\n" + errors);
            menuManager.getAppTrayIcon().systemMessageAlwaysPopUp(
                    "Errors while updating client params",
                    sb.toString(),
                    TrayIcon.MessageType.ERROR
            );
        }
    }

}
