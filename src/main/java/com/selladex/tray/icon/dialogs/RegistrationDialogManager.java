package com.selladex.tray.icon.dialogs;

import com.selladex.NetworkMonitorMain;
import com.selladex.auth.AuthService;
import com.selladex.config.AppProps;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.tray.icon.MenuManager;
import com.selladex.tray.icon.TrayIconGui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Register is a menu item that upon being selected will create a verification
 * dialog popup. The user will be prompted to enter an email address and host to
 * register the client app machine. The user will get notified and have to enter
 * the verification code to continue.
 */
public class RegistrationDialogManager implements DialogManager {

    /**
     * boolean to determine if the dialog is open or not. True is open, false is
     * closed.
     */
    private boolean registrationDialogIsOpen = false;

    /**
     * Dialog object that will be the popup dialog to show the user.
     */
    private JDialog registrationDialog = null;

    /**
     * TrayIconGui object. Utilizing the singleton pattern.
     */
    private TrayIconGui trayIconGui = TrayIconGui.getInstance();
    private MenuManager menuManager;

    /**
     * String text that represents a field to enter the user email address.
     */
    private static final String EMAIL_LABEL = "<html><b>Email</b></html>";

    private static final String URL_LABEL = "<html><b>Host</b></html>";

    /**
     * String text that represents a field that contains the user verification
     * code.
     */
    private static final String VERIFICATION_CODE_LABEL = "<html><b>Enter verification code</b></html>";

    /**
     * String object that contains the email address that was used for the last
     * successfully sent registration request.
     */
    private String userEmail;

    /**
     * boolean that determines if the user's registration request was sent.
     * If it was sent then prompt the user to enter the verification code
     * from the email. If false then prompt the user to enter an email address.
     */
    private boolean registrationSent = false;
    /**
     * Tracks whether the registration menu has already been installed, so setRegistrationMenu runs
     * once until a successful verification clears the flag.
     */
    private boolean registrationMenu = false;

    public RegistrationDialogManager(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void showDialog() {
        // A repeat selection only raises the open dialog, which keeps a single set of listeners
        // and fields.
        if (registrationDialogIsOpen) {
            registrationDialog.toFront();
            return;
        }
        if (!registrationMenu) {
            menuManager.setRegistrationMenu();
            registrationMenu = true;
        }
        registrationDialogIsOpen = true;
        // Monitoring stays stopped while registering. Only a successful verification restarts it,
        // so cancelling the dialog leaves monitoring off.
        NetworkMonitorMain.stopMonitoring();
        //  Set up a blank to put the user email address into
        JLabel registrationLabel = new JLabel(EMAIL_LABEL);
        JLabel hostLabel = new JLabel(URL_LABEL);
        JLabel errorMessageLabel = new JLabel();
        JTextField registrationTextField = new JTextField();
        // The host field is prefilled with the current default API URL.
        JTextField hostTextField = new JTextField(ClientConfigs.URL_PATHS.getCirrusDefaultUrl(), 20);
        registrationTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        hostTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        //  Build the Buttons to work with the JPane and set the color to light gray
        JButton verify = new JButton("Verify");
        verify.setBackground(Color.LIGHT_GRAY);
        JButton retry = new JButton("Retry");
        retry.setBackground(Color.LIGHT_GRAY);
        JButton send = new JButton("Send");
        send.setBackground(Color.LIGHT_GRAY);
        // The dialog starts on the email step, where Send is the only button. The verify step
        // later swaps in Verify and Retry.
        JButton[] buttons = {
                send
        };
        JPanel panel = new JPanel();
        // The five rows are email label, email field, host label, host field and error label. The
        // verify step removes the two host rows.
        panel.setLayout(new GridLayout(5, 1));

        panel.add(registrationLabel);
        panel.add(registrationTextField);
        panel.add(hostLabel);
        panel.add(hostTextField);
        panel.add(errorMessageLabel);

        //  Create a pane to hold all of our modified objects
        JOptionPane pane = new JOptionPane(
                panel,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION,
                trayIconGui.MYE911_ICON,
                buttons,
                null);

        pane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());

        //  Create a dialog box with the verification title
        JDialog dialog = pane.createDialog(UserMessages.Dialogs.VERIFICATION.getTitle());
        // Enter triggers Send on the email step. Each step change resets the default button to
        // match.
        dialog.getRootPane().setDefaultButton(send);

        registrationDialog = dialog;
        dialog.setIconImage(trayIconGui.LOGO_IMAGE_REG);
        dialog.toFront();

        //  When the user hits the verify button this button click listener is called
        verify.addActionListener(ev -> {
            //  Grab the verification code text from the text box and make sure there is something there
            String verificationCode = registrationTextField.getText();
            if (StringUtils.isBlank(verificationCode)) {
                errorMessageLabel.setText("<html><b><span style=color:red;>Please enter valid code<span></b></html>");
                return;
            }
            verificationCode = verificationCode.trim();
            //  Send the verification code to cirrus
            try {
                // Verification uses the email saved by the last successful send, not whatever is
                // in the field now.
                AuthService.getInstance().verifyRegistration(verificationCode, userEmail);
                log.info("Device successfully verified");
                //  Clear menu && set new boolean because user has been registered with Cirrus
                menuManager.setStandardMenu();
                // Clearing the flags lets a later registration install the registration menu again
                // and start on the email step.
                registrationMenu = false;
                registrationSent = false;
                menuManager.getAppTrayIcon().systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.VERIFICATION_SUCCESS);
                NetworkMonitorMain.startMonitoring();
            } catch (Exception e) {
                log.error("Failed to verify device user, Error: " + e);
                errorMessageLabel.setText("<html><b><span style=color:red;>Verification failed<span></b></html>");
                menuManager.getAppTrayIcon().systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.VERIFICATION_FAILURE);
                // On failure the dialog stays open on the verify step so the user can retry the
                // code.
                return;
            }
            dialog.dispose();
        });

        //  When the user hits the retry button they get to this click listener
        retry.addActionListener((ActionEvent e) -> {
            //  Set this to false as they are trying again
            registrationSent = false;
            //  Restore the email label
            registrationLabel.setText(EMAIL_LABEL);
            //  Put the previously registered email back into the text field
            registrationTextField.setText(userEmail);
            //  They may have just entered text for their verification code, so put it back to black
            registrationTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            // Alignment returns to LEFT, undoing the CENTER set for the code entry.
            registrationTextField.setHorizontalAlignment(SwingConstants.LEFT);
            // Each insert goes just before the last component, the error label, so the host rows
            // return between the email field and the error message in their original order.
            panel.add(hostLabel, panel.getComponents().length-1);
            panel.add(hostTextField, panel.getComponents().length-1);
            //  Switch back to send button on registration step
            pane.setOptions(new JButton[] {send});
            dialog.getRootPane().setDefaultButton(send);
            //  There is no error message
            errorMessageLabel.setText("");
        });

        //  When the user hits the send button this button click listener is called
        send.addActionListener(ev -> {
            registrationTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            hostTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            String email = registrationTextField.getText();
            if (StringUtils.isBlank(email)) {
                registrationTextField.setBorder(BorderFactory.createLineBorder(Color.RED));
                errorMessageLabel.setText("<html><b><span style=color:red;>Please enter valid email address<span></b></html>");
                return;
            }
            //  Grab Cirrus host
            try {
                // The host is checked and given an HTTP prefix before anything is sent. A failure
                // here stops the send, so registration never goes to an unchecked host.
                String newApi = ClientConfigs.fixHttpPrefix(ClientConfigs.hostSanityCheck(hostTextField.getText()));
                log.info("Cirrus host updated to " + newApi);
                // The new API host is stored before register is called, so the request goes to the
                // host the user entered.
                ClientConfigs.updateParams(new HashMap<String, String>() {
                    {put(AppProps.API, newApi);}
                });
            } catch (Exception e) {
                log.error("Unable to update client api setting, error message " + e.getMessage());
                hostTextField.setBorder(BorderFactory.createLineBorder(Color.RED));
                errorMessageLabel.setText("<html><b><span style=color:red;>Bad URL address<span></b></html>");
                return;
            }
            //  Send the email to cirrus
            try {
                // Any exception from register keeps the dialog on the email step with an error
                // shown. userEmail is left unchanged.
                AuthService.getInstance().register(email);
            } catch (Exception e) {
                log.error("Failed to send registration request, Error: " + e);
                errorMessageLabel.setText("<html><b><span style=color:red;>Registration error<span></b></html>");
                menuManager.getAppTrayIcon().systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.REGISTRATION_FAILURE);
                return;
            }
            //  Save the user email for the verification step
            userEmail = email;
            //  Update fields
            panel.remove(hostLabel);
            panel.remove(hostTextField);
            // The field is reused for the code, so the email text is cleared.
            registrationTextField.setText("");
            registrationTextField.setHorizontalAlignment(SwingConstants.CENTER);
            registrationLabel.setText(VERIFICATION_CODE_LABEL);
            //  Update Button
            pane.setOptions(new JButton[]{
                    verify,
                    retry
            });
            dialog.getRootPane().setDefaultButton(verify);
            //  There is no error message, they just sent email
            errorMessageLabel.setText("Registration request sent");
            // This flag outlives the dialog, so reopening it returns straight to the verify step.
            registrationSent = true;

        });
        // Focusing a field clears any red error border left by a failed send.
        registrationTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                registrationTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            }
        });
        hostTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                hostTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            }
        });

        //  Restore the verification step if a registration request was already sent
        if (registrationSent) {
            //  If they were returning to this window after sending a registration email make sure the registrationTextField
            //  has the right message inside of it
            pane.setOptions(new JButton[] {
                    verify,
                    retry
            });
            dialog.getRootPane().setDefaultButton(verify);
            // Rebuilds the verify-step layout on a freshly created panel, matching what the send
            // listener did in the earlier session.
            panel.remove(hostLabel);
            panel.remove(hostTextField);
            registrationTextField.setHorizontalAlignment(SwingConstants.CENTER);
            registrationLabel.setText(VERIFICATION_CODE_LABEL);
        } else {
            // On the email step, the last successfully sent email is restored. It is null before
            // the first successful send.
            registrationTextField.setText(userEmail);
        }

        //  Make sure the dialog comes up in front of all other windows on MAC OS
        bringToFront(dialog);
        dialog.dispose();
        registrationDialogIsOpen = false;
    }
}
