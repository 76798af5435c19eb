/*
 * Holds the user-facing text. Dialogs pairs a window title with a message builder that runs on
 * every getMessage call, so ABOUT can fill in the current user, version, build and year.
 * TrayIconPopupMessages pairs a popup header and message with an AWT message type. Popup messages
 * may contain {{$name}} placeholders, which popupMessageWithArgs fills by position.
 */
package com.selladex.config;

import com.selladex.NetworkMonitorMain;
import com.selladex.auth.RsJwt;
import com.selladex.util.OS;
import com.selladex.util.func_utils.DialogFunction;

import java.awt.TrayIcon;
import java.time.Year;
import java.util.Objects;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

public class UserMessages {
    public enum Dialogs {

        /**
         * Each builder looks its constant up by name only when called, after the enum is
         * initialised, and returns the stored message.
         */
        EXIT(" WARNING!!!   ",
                "If you close MyE911, your location will no longer be sent to    \n" +
                "an emergency response center upon dialing 9-1-1. \n\n" +
                "You acknowledge it is your responsibility to communicate \n" +
                "this information properly in the event you dial 9-1-1.  \n" +
                "\nAdditionally, there may be delays in connecting you to the \n" +
                "emergency response center while the operator validates \n" +
                "your location information. \n\n" +
                "\nAre you sure you want to close MyE911?\n\n",
                () -> Dialogs.valueOf("EXIT").message),
        SETTINGS(" Settings",
                "API",
                () -> Dialogs.valueOf("SETTINGS").message),
        /**
         * The message is the template from buildAboutText. On each call the builder replaces its
         * placeholders with the user from RsJwt, the jar manifest's specification and
         * implementation versions ("Unknown" when blank or absent), and the current year from the
         * system clock.
         */
        ABOUT(" About",
                buildAboutText(),
                () -> {
                    String resultedAbout = Dialogs.valueOf("ABOUT").message;
                    String versionNumber = NetworkMonitorMain.class.getPackage().getSpecificationVersion();
                    String buildNumber = NetworkMonitorMain.class.getPackage().getImplementationVersion();
                    return resultedAbout.replace("{{$user}}", RsJwt.getUser())
                            .replace("{{$version}}", StringUtils.isBlank(versionNumber) ? "Unknown" : versionNumber)
                            .replace("{{$build}}", StringUtils.isBlank(buildNumber) ? "Unknown" : buildNumber)
                            .replace("{{$year}}", Year.now().toString());
                }),
        /**
         * SNOOZE and VERIFICATION carry empty messages, so getMessage returns "" for them.
         */
        SNOOZE(" Snooze",
                "",
                () -> Dialogs.valueOf("SNOOZE").message),
        VERIFICATION(" Device registration",
                "",
                () -> Dialogs.valueOf("VERIFICATION").message);

        private String title;
        private String message;
        /**
         * Run by getMessage on each call, so ABOUT's text reflects the user and year at the moment
         * it is shown.
         */
        private DialogFunction dialogFunction;

        Dialogs(String title, String message, DialogFunction dialogFunction) {
            this.title = title;
            this.message = message;
            this.dialogFunction = dialogFunction;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return dialogFunction.buildDialogMessage();
        }

        /**
         * Runs while the ABOUT constant is being created and returns an HTML template with
         * {{$version}}, {{$build}}, {{$user}} and {{$year}} slots; the license block is added only
         * when AppProps detected Windows.
         */
        private static String buildAboutText() {
            String text = "<html><body style=\"font-family: serif\"><b>Version number:</b> {{$version}}<br>" +
                    "<b>Build number:</b> {{$build}}<br>" +
                    "<b>Device User:</b> {{$user}}<br>" +
                    "<br>" +
                    "Copyright (c) 2019 - {{$year}} SellaDex Technologies, Inc.<br>" +
                    "All Rights Reserved<br>" +
                    "<br>";
            if (OS.WINDOWS == AppProps.OS_NAME) {
                text += "<b>The WinPcap library is licensed as follows:</b><br>" +
                        "Copyright (c) 1999 - 2005 NetGroup, Politecnico di Torino (Italy).<br>" +
                        "Copyright (c) 2005 - 2010 CACE Technologies, Davis (California).<br>" +
                        "All rights reserved.<br>" +
                        "The full WinPcap license can be found at:<br>" +
                        "<a href=\"https://www.winpcap.org/misc/copyright.htm\">https://www.winpcap.org/misc/copyright.htm</a>" +
                        "<br>";
            }
            return text + "</body></html>";
        }
    }

    public enum TrayIconPopupMessages {

        /**
         * The timeout is concatenated when this enum is initialised, so the text keeps the value
         * the setting had at that moment, e.g. "about 30 seconds" with the default.
         */
        LOCATION_CHANGE_DETECTED_MESSAGE(
                "MyE911: \nLocation Change Detected",
                "Collecting additional information to find you. \nIt will take about " +
                ClientConfigs.LLDP_CONFIGS.getLldpListenerTimeout() + " seconds",
                TrayIcon.MessageType.INFO),

        CONNECTION_ISSUE_MESSAGE(
                "MyE911: Oops :(",
                "I wasn't able to connect.",
                TrayIcon.MessageType.ERROR),

        APP_ALREADY_RUNNING_MESSAGE(
                "MyE911: \nI'm already running!",
                "Did you forget about me?",
                TrayIcon.MessageType.ERROR),

        /**
         * Its single placeholder is filled by popupMessageWithArgs; passing 500 gives
         * "...returned: 500\"".
         */
        SOMETHING_WENT_WRONG_MESSAGE(
                "MyE911: \nOops, something went wrong!",
                "Your tech support will want to know that \"The Server Status code returned: {{$statusCode}}\"",
                TrayIcon.MessageType.ERROR),

        /**
         * Name, then address, matching the argument order of popupMessageWithArgs;
         * LAST_KNOWN_LOCATION uses the same layout.
         */
        LOCATION_FOUND_MESSAGE(
                "MyE911: \nI found you at",
                "\"{{$locationName}}\"\n{{$locationAddress}}",
                TrayIcon.MessageType.INFO),

        LOCATION_NOT_FOUND_MESSAGE(
                "MyE911: \nI couldn't find you  :(",
                "Can you please tell me where you are?",
                TrayIcon.MessageType.WARNING),

        USER_UNAUTHORISED_MESSAGE(
                "MyE911: \nI can't get info about you.",
                "Server said it doesn't know you?",
                TrayIcon.MessageType.WARNING),

        UNABLE_TO_OPEN_BROWSER_MESSAGE(
                "MyE911: \nI can't open your browser.",
                "Your tech support will want to know that",
                TrayIcon.MessageType.ERROR),

        SOMETHING_WENT_EXTREMELY_WRONG_MESSAGE(
                "MyE911: \nOops, something went extremely wrong!",
                "Please talk to your tech support about it",
                TrayIcon.MessageType.ERROR),

        CURRENT_LOCATION_IS_UNKNOWN(
                "MyE911: \nYour current location is unknown",
                "",
                TrayIcon.MessageType.WARNING),

        LAST_KNOWN_LOCATION(
                "MyE911: \nYour last known location:",
                "\"{{$locationName}}\"\n{{$locationAddress}}",
                TrayIcon.MessageType.INFO),

        NET_DISCO_IN_PROGRESS(
                "MyE911: \nNetwork Discovery in progress, please wait",
                "",
                TrayIcon.MessageType.INFO),

        VERIFICATION_FAILURE(
                "MyE911: \nVerification failed :(",
                "Please try again or talk to your System Admin",
                TrayIcon.MessageType.ERROR),

        REGISTRATION_FAILURE(
                "MyE911: \nRegistration failed :(",
                "Please try again or talk to your System Admin",
                TrayIcon.MessageType.ERROR),

        VERIFICATION_SUCCESS(
                "MyE911: \nCongrats!!!",
                "Your device successfully activated",
                TrayIcon.MessageType.INFO),

        UNSTABLE_CONNECTION(
                "MyE911: \nI couldn't find you  :(",
                "Your network connectivity seems to be unstable, so we can't automatically detect your location. Please select one manually.",
                TrayIcon.MessageType.WARNING);

        private final String header;
        private final String message;
        private final TrayIcon.MessageType messageType;

        TrayIconPopupMessages(final String header, final String message, final TrayIcon.MessageType messageType) {
            this.header = header;
            this.message = message;
            this.messageType = messageType;
        }

        public String getHeader() {
            return header;
        }

        /**
         * Returns the raw template with placeholders included; popupMessageWithArgs fills them.
         */
        public String getMessage() {
            return message;
        }

        public TrayIcon.MessageType getMessageType() {
            return messageType;
        }

        // Fills the {{$placeholder}} slots of the message in order with the given arguments
        public static String popupMessageWithArgs(final TrayIconPopupMessages popup, final Object... args) {
            String result = popup.getMessage();
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // quoteReplacement keeps "$" and "\" in an argument literal, and a null
                    // argument becomes "null". For LOCATION_FOUND_MESSAGE with ("HQ", "1 Main St")
                    // the result is "\"HQ\"\n1 Main St". Extra arguments change nothing once no
                    // placeholder is left, missing ones leave the remaining placeholders in place,
                    // and null args returns the template unchanged.
                    result = result.replaceFirst("\\{\\{\\$\\w+}}", Matcher.quoteReplacement(Objects.toString(args[i])));
                }
            }
            return result;
        }
    }
}
