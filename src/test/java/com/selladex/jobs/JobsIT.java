package com.selladex.jobs;

import com.selladex.NetworkMonitorMain;
import com.selladex.auth.AuthService;
import com.selladex.auth.PropertiesService;
import com.selladex.auth.RsJwt;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.tray.icon.AppTrayIcon;
import com.selladex.util.WindowsEventsListener;

import com.sun.jna.platform.win32.WinDef.LPARAM;
import com.sun.jna.platform.win32.WinDef.WPARAM;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.platform.win32.Wtsapi32;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Year;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of MyE911 as on Windows, in the order a person meets them, on one running program
 * started by NetworkMonitorMain.main against the Cirrus replacement.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsIT extends StandInTest {
    /**
     * The address used to register, later read back from RsJwt and the About text.
     */
    private static final String EMAIL = "pat@example.com";
    /**
     * Token lifetime in seconds. Integer.parseInt throws NumberFormatException if the variable is
     * unset or not a number, and then the class fails to load.
     */
    private static final int TOKEN_TTL = Integer.parseInt(System.getenv("CIRRUS_TOKEN_TTL"));
    /**
     * Captured right after start, before registration, which changes the menu.
     */
    private static List<String> startUpMenu;

    @BeforeAll
    static void start() {
        // Short dwelling and frequency of 2 and an LLDP timeout of 3 keep the jobs quick. job03
        // checks these values are stored and job18 checks they are logged.
        NetworkMonitorMain.main(new String[]{"--api", CIRRUS_URL, "--dwelling", "2", "--freq", "2", "--lldp", "true", "--lldp-timeout", "3"});
        startUpMenu = menuLabels();
    }

    @Test
    @Order(1)
    void job01StartShowsTheTrayAndStoresEncryptedCredentials() throws IOException {
        assertEquals(Arrays.asList("Settings", "About", "Exit"), startUpMenu);
        assertEquals("MyE911", trayIcon().getToolTip());
        Properties stored = storedProperties();
        UUID token = PropertiesService.getInstance().getToken();
        assertNotNull(token);
        assertNotNull(stored.getProperty("secret"));
        // The stored token is not the UUID's own text, so it is not written in clear. A secret is
        // stored next to it.
        assertNotEquals(token.toString(), stored.getProperty("token"));
        assertEquals(CIRRUS_URL, stored.getProperty("api"));
        awaitLine(LOG, 0, "Starting to monitor network environment changes");
        // Offset 0 above finds the startup line. This new mark makes the next wait need a polling
        // line written after it.
        long polled = mark(LOG);
        awaitLine(LOG, polled, "Monitoring for network environment changes");
    }

    /**
     * Runs third. A second JVM with the same user.home starts from the packaged jar and must exit
     * with 0 within 60 seconds, and the running program must say it is already running.
     */
    @Test
    @Order(3)
    void job02SecondLaunchHandsOverAndExits() throws Exception {
        int popups = popupMark();
        Process second = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + System.getProperty("user.home"), "-cp", "target/mye911.jar", "standin.StandInHost")
                .inheritIO().start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue());
        awaitPopup(popups, "I'm already running!", "Did you forget about me?");
    }

    /**
     * Runs fourth. The program has already been turned away by Cirrus, so the registration dialog
     * is open from startup. The test goes through each input error, a failed send, a wrong code
     * and Retry before a real code activates the device.
     */
    @Test
    @Order(4)
    void job08RegistrationAfterTheServerSaysItDoesNotKnowTheDevice() {
        JDialog dialog = awaitDialog(" Device registration");
        // Mark 0 searches every pop-up since start, because this one appeared before the test
        // began.
        awaitPopup(0, "I can't get info about you.");
        assertEquals(Arrays.asList("Register", "About", "Exit"), menuLabels());
        // Text fields in form order: the first is the email and the second the host.
        List<JTextField> fields = components(dialog, JTextField.class);
        JTextField email = fields.get(0);
        JTextField host = fields.get(1);
        assertEquals(CIRRUS_URL, host.getText());

        press(button(dialog, JButton.class, "Send"));
        // Sending with an empty email is refused before anything is sent.
        assertEquals("Please enter valid email address", errorText(dialog));

        // A blank host fails the URL check even with a good email.
        onEdt(() -> { email.setText(EMAIL); host.setText(" "); });
        press(button(dialog, JButton.class, "Send"));
        assertEquals("Bad URL address", errorText(dialog));

        int popups = popupMark();
        // This text gets past the email check but still ends in Registration error and a failure
        // pop-up.
        onEdt(() -> { email.setText("not-an-email"); host.setText(CIRRUS_URL); });
        press(button(dialog, JButton.class, "Send"));
        assertEquals("Registration error", errorText(dialog));
        awaitPopup(popups, "Registration failed");

        long outbox = mark(OUTBOX);
        onEdt(() -> email.setText(EMAIL));
        press(button(dialog, JButton.class, "Send"));
        assertEquals("Registration request sent", errorText(dialog));
        // Only checks that a code was mailed; the code from this first send is never used.
        lastVerificationCode(outbox, EMAIL);

        // The field still holds the address, which is not accepted as a code.
        press(button(dialog, JButton.class, "Verify"));
        assertEquals("Please enter valid code", errorText(dialog));

        popups = popupMark();
        // After sending, the first field takes the verification code, so the code is typed into
        // the email field.
        onEdt(() -> email.setText("wrong!"));
        press(button(dialog, JButton.class, "Verify"));
        assertEquals("Verification failed", errorText(dialog));
        awaitPopup(popups, "Verification failed");

        // Retry returns the dialog to the send step with the address still filled in.
        press(button(dialog, JButton.class, "Retry"));
        assertEquals(EMAIL, email.getText());
        outbox = mark(OUTBOX);
        press(button(dialog, JButton.class, "Send"));
        // Only the code from this second send is read from the outbox and entered.
        String code = lastVerificationCode(outbox, EMAIL);

        popups = popupMark();
        onEdt(() -> email.setText(code));
        press(button(dialog, JButton.class, "Verify"));
        awaitClosed(dialog);
        awaitPopup(popups, "Congrats!!!", "Your device successfully activated");
        assertEquals(Arrays.asList("Open", "Snooze", "Settings", "About", "Exit"), menuLabels());
        awaitPopup(popups, "I found you at", "\"HQ Floor 3 East\" 100 Main St");
        assertEquals(EMAIL, RsJwt.getUser());
    }

    /**
     * Runs second, before registration: the argument values reach the stored file, and the Cirrus
     * URL becomes both the default and UI domain after cirrus.info is fetched.
     */
    @Test
    @Order(2)
    void job03SettingsFromArgumentsAreAppliedStoredAndReadBack() throws Exception {
        Properties stored = storedProperties();
        assertEquals("2", stored.getProperty("dwelling"));
        assertEquals("3", stored.getProperty("lldp-timeout"));
        assertEquals(CIRRUS_URL, ClientConfigs.URL_PATHS.getCirrusDefaultUrl());
        assertEquals(CIRRUS_URL, ClientConfigs.URL_PATHS.getCirrusMye911UiDomain());
        awaitLine(CIRRUS_LOG, 0, "GET /cirrus.info HTTP/1.1\" 200");

        // setAppArgs changes the live dwelling to 7. setupProperties then reloads the stored 2, so
        // the stored value replaces the later one.
        ClientConfigs.setAppArgs(Collections.singletonMap("dwelling", "7"));
        assertEquals(7, ClientConfigs.CLIENT_CONFIGS.getDwellingTime());
        PropertiesService.getInstance().setupProperties();
        assertEquals(2, ClientConfigs.CLIENT_CONFIGS.getDwellingTime());
        assertEquals(3, ClientConfigs.LLDP_CONFIGS.getLldpListenerTimeout());
    }

    @Test
    @Order(5)
    void job05DiscoveryWithNoMatchOpensTheUiPage() throws IOException {
        int popups = popupMark();
        long browser = mark(BROWSER_LOG);
        long cirrus = mark(CIRRUS_LOG);
        setLocations("[]");
        NetworkMonitorMain.triggerNetDisco();
        awaitLine(CIRRUS_LOG, cirrus, "discovery for .*: no match");
        // The page URL carries the device token in its path and an exchange token in its query.
        // Group 1 is the status of the browser's fetch.
        Matcher page = awaitLine(BROWSER_LOG, browser, "^(\\S+) http://\\S+/login/" + PropertiesService.getInstance().getToken()
                + "\\?exToken=\\S+&versionUpdate=false$");
        assertEquals("200", page.group(1));
        awaitPopup(popups, "I couldn't find you", "Can you please tell me where you are?");
        setLocations(null);
    }

    @Test
    @Order(6)
    void job14StatusOnTrayClickShowsTheLastLocation() {
        int popups = popupMark();
        // clickTrayIcon sends a left press, which shows the last known location while idle.
        clickTrayIcon();
        awaitPopup(popups, "Your last known location:", "HQ Floor 3 East");

        long log = mark(LOG);
        NetworkMonitorMain.triggerNetDisco();
        // Waiting for LLDP processing makes sure discovery is under way before the second click,
        // which must then report progress instead.
        awaitLine(LOG, log, "Starting to process LLDPs");
        clickTrayIcon();
        awaitPopup(popups, "Network Discovery in progress, please wait");
        awaitPopup(popups, "I found you at");
    }

    @Test
    @Order(7)
    void job13OpenShowsTheUiPageOnceWithAnExchangeToken() throws IOException {
        long browser = mark(BROWSER_LOG);
        chooseMenuItem("Open");
        Matcher page = awaitLine(BROWSER_LOG, browser, "^(\\S+) (http://\\S+/login/" + PropertiesService.getInstance().getToken()
                + "\\?exToken=\\S+&versionUpdate=false)$");
        assertEquals("200", page.group(1));
        // Fetching the logged URL again gives 401, so the exchange token worked only for the
        // browser's first fetch.
        assertEquals(401, httpStatus(page.group(2)));
    }

    @Test
    @Order(8)
    void job06TokensAreRefreshedBeforeExpiryAndAfterA401() {
        long cirrus = mark(CIRRUS_LOG);
        // Waits up to 60 seconds until RsJwt treats the access token as near expiry. The discovery
        // that follows must refresh the token before it calls discover.
        await("the access token to near its expiry", 60, RsJwt.getInstance()::isAccessTokenExpired);
        NetworkMonitorMain.triggerNetDisco();
        awaitLine(CIRRUS_LOG, cirrus, "POST /auth-service/token/refresh/[0-9a-f-]{36} HTTP/1.1\" 200");
        long refreshed = System.currentTimeMillis();
        awaitLine(CIRRUS_LOG, cirrus, "POST /mye911-service/locations/discover HTTP/1.1\" 200");

        // Sleeps until one second past the token lifetime after the refresh. For example, with
        // TOKEN_TTL 30 and 5 seconds already spent, it sleeps 26 seconds, so the server now
        // rejects the token.
        sleep(Math.max(0, refreshed + TimeUnit.SECONDS.toMillis(TOKEN_TTL + 1) - System.currentTimeMillis()));
        cirrus = mark(CIRRUS_LOG);
        long browser = mark(BROWSER_LOG);
        chooseMenuItem("Open");
        awaitLine(BROWSER_LOG, browser, "^200 ");
        String calls = readFrom(CIRRUS_LOG, cirrus);
        // A 401 on exchange must be followed, in this order, by a refresh and a second exchange
        // that gets 200. (?s) lets .* run across log lines.
        assertTrue(calls.matches("(?s).*GET /auth-service/token/exchange HTTP/1.1\" 401.*"
                + "POST /auth-service/token/refresh/\\S+ HTTP/1.1\" 200.*GET /auth-service/token/exchange HTTP/1.1\" 200.*"), calls);
    }

    @Test
    @Order(9)
    void job07UpdateCheckAfterAReLoginOffersTheNewerBuild() throws Exception {
        Path downloads = CIRRUS_DATA.resolve("downloads.json");
        // The shipped downloads list is saved and written back in finally, so later jobs see it
        // unchanged.
        byte[] shipped = Files.readAllBytes(downloads);
        Files.write(downloads, ("[{\"clientName\": \"MyE911\", \"clientVersion\": \"1.0.0\", \"osName\": \"Windows\", \"size\": \"1 MB\","
                + " \"downloadLink\": \"/downloads/MyE911-1.0.0-2.msi\", \"clientBuildNumber\": \"1.0.0-2\"}]").getBytes(StandardCharsets.UTF_8));
        try {
            // The refresh token id is private and read by reflection. Spending it once here,
            // outside the program, forces refreshJwt into the re-login path.
            Method refreshTokenId = RsJwt.class.getDeclaredMethod("getRefreshTokenId");
            refreshTokenId.setAccessible(true);
            HttpURLConnection used = (HttpURLConnection) new URL(CIRRUS_URL + "/auth-service/token/refresh/"
                    + refreshTokenId.invoke(RsJwt.getInstance())).openConnection();
            used.setRequestMethod("POST");
            assertEquals(200, used.getResponseCode());

            int popups = popupMark();
            assertTrue(AuthService.getInstance().refreshJwt());
            // Build 1.0.0-2 is newer than the running 1.0.0-1 shown in job11, so Download Update
            // is added before Exit.
            assertEquals(Arrays.asList("Open", "Snooze", "Settings", "About", "Download Update", "Exit"), menuLabels());
            awaitPopup(popups, "Update Available", "A new version of MyE911 is available");
            long browser = mark(BROWSER_LOG);
            chooseMenuItem("Download Update");
            awaitLine(BROWSER_LOG, browser, "^200 " + Pattern.quote(CIRRUS_URL + "/downloads/MyE911-1.0.0-2.msi") + "$");
        } finally {
            Files.write(downloads, shipped);
        }
    }

    @Test
    @Order(10)
    void job09SettingsDialogSavesOnlyChangesAndCancelKeepsThem() throws Exception {
        chooseMenuItem("Settings");
        JDialog dialog = awaitDialog(" Settings");
        JTextField host = components(dialog, JTextField.class).get(0);
        JFormattedTextField frequency = components(dialog, JFormattedTextField.class).get(0);
        assertEquals(CIRRUS_URL, host.getText());
        // Only checks that the LLDP checkbox exists; it is never toggled.
        button(dialog, JCheckBox.class, "Enable/Disable LLDP");
        onEdt(() -> frequency.setValue(9));
        press(button(dialog, JButton.class, "Cancel"));
        awaitClosed(dialog);
        // Cancel discards the typed 9, and the frequency stays at 2.
        assertEquals(2, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());

        chooseMenuItem("Settings");
        JDialog again = awaitDialog(" Settings");
        String newHost = CIRRUS_URL.replace("127.0.0.1", "localhost");
        long log = mark(LOG);
        long cirrus = mark(CIRRUS_LOG);
        onEdt(() -> {
            components(again, JTextField.class).get(0).setText(newHost);
            components(again, JFormattedTextField.class).get(0).setValue(3);
        });
        press(button(again, JButton.class, "Save"));
        awaitClosed(again);
        assertEquals(3, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        assertEquals(newHost, ClientConfigs.URL_PATHS.getCirrusApiDomain());
        Properties stored = storedProperties();
        assertEquals(newHost, stored.getProperty("api"));
        assertEquals("3", stored.getProperty("freq"));
        // lldp-timeout keeps its 3 because the dialog did not change it.
        assertEquals("3", stored.getProperty("lldp-timeout"));
        awaitLine(LOG, log, "Triggering Network Discovery");
        // Saving a new host triggers discovery and a token refresh.
        awaitLine(CIRRUS_LOG, cirrus, "POST /auth-service/token/refresh/\\S+ HTTP/1.1\" 200");

        chooseMenuItem("Settings");
        JDialog invalid = awaitDialog(" Settings");
        int popups = popupMark();
        // An empty host is refused: an error pop-up names api, and the default URL stays at
        // newHost.
        onEdt(() -> components(invalid, JTextField.class).get(0).setText(""));
        press(button(invalid, JButton.class, "Save"));
        awaitPopup(popups, "Errors while updating client params", "Was unable to set api to");
        assertEquals(newHost, ClientConfigs.URL_PATHS.getCirrusDefaultUrl());
    }

    @Test
    @Order(11)
    void job10SnoozeHoldsPopupsBackUntilCancelled() {
        chooseMenuItem("Snooze");
        JDialog dialog = awaitDialog(" Snooze");
        // The slider sets a snooze of 2.
        onEdt(() -> components(dialog, JSlider.class).get(0).setValue(2));
        press(button(dialog, JButton.class, "Snooze"));
        awaitClosed(dialog);
        assertEquals("MyE911 SnooZzzzzzed", trayIcon().getToolTip());
        int popups = popupMark();
        // While snoozed, the connection issue message is held back and the always-pop-up message
        // still shows, so exactly one pop-up is counted.
        AppTrayIcon.getInstance().connectionIssueMessage();
        AppTrayIcon.getInstance().systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.CURRENT_LOCATION_IS_UNKNOWN);
        awaitPopup(popups, "Your current location is unknown");
        assertEquals(1, popupsSince(popups).size(), popupsSince(popups).toString());

        chooseMenuItem("Snooze");
        JDialog snoozed = awaitDialog(" Snooze");
        // A snooze already running makes the dialog show the time it ends.
        assertTrue(components(snoozed, JLabel.class).stream().anyMatch(l -> l.getText().startsWith("Snoozed Until: ")));
        long log = mark(LOG);
        popups = popupMark();
        // Cancelling restores the tooltip at once and triggers a discovery.
        press(button(snoozed, JButton.class, "Cancel Snooze"));
        assertEquals("MyE911", trayIcon().getToolTip());
        awaitLine(LOG, log, "Triggering Network Discovery");
        // The discovery that the cancel triggers ends before the next job moves the computer.
        awaitPopup(popups, "I found you at");
    }

    @Test
    @Order(12)
    void job11AboutShowsTheManifestVersionAndOpensItsLink() throws Exception {
        chooseMenuItem("About");
        JDialog dialog = awaitDialog(" About");
        JEditorPane pane = components(dialog, JEditorPane.class).get(0);
        String text = pane.getDocument().getText(0, pane.getDocument().getLength());
        assertTrue(text.contains("Version number: 1.0.0"), text);
        assertTrue(text.contains("Build number: 1.0.0-1"), text);
        assertTrue(text.contains("Device User: " + EMAIL), text);
        assertTrue(text.contains("2019 - " + Year.now()), text);
        assertTrue(text.contains("The WinPcap library is licensed as follows"), text);
        long browser = mark(BROWSER_LOG);
        URL link = new URL("https://www.winpcap.org/misc/copyright.htm");
        // The link activation is fired directly on the pane. The browser log must record the link
        // as not-fetched.
        onEdt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link)));
        awaitLine(BROWSER_LOG, browser, "^not-fetched " + Pattern.quote(link.toString()) + "$");
        onEdt(dialog::dispose);
        awaitClosed(dialog);
    }

    @Test
    @Order(13)
    void job16LldpNeighbourFindsTheLocationAndSettingsShowTheDriver() throws IOException {
        int popups = popupMark();
        long log = mark(LOG);
        // With no BSSID and no Wi-Fi networks, the location has to come from the LLDP neighbour.
        // setFacts() with no arguments undoes this afterwards.
        setFacts("BSSID=", "NETWORKS=\"\"");
        awaitLine(LOG, log, "Got LLDP packet on interface");
        awaitPopup(popups, "I found you at", "HQ Floor 3 Wiring Closet");
        setFacts();

        // Marking the driver as stopped makes Settings show the checkbox disabled, with the
        // not-running text.
        ClientConfigs.LLDP_CONFIGS.setLldpDriverRunning(false);
        chooseMenuItem("Settings");
        JDialog dialog = awaitDialog(" Settings");
        JCheckBox lldp = components(dialog, JCheckBox.class).get(0);
        assertEquals("LLDP Driver is not running", lldp.getText());
        assertTrue(!lldp.isEnabled());
        press(button(dialog, JButton.class, "Cancel"));
        awaitClosed(dialog);
    }

    @Test
    @Order(14)
    void job15LockAndUnlockStopAndStartMonitoring() {
        WindowsEventsListener listener = new WindowsEventsListener();
        long log = mark(LOG);
        // The listener's callback is called directly with a session-lock change, as the system
        // would send it.
        listener.callback(null, WinUser.WM_SESSION_CHANGE, new WPARAM(Wtsapi32.WTS_SESSION_LOCK), new LPARAM(0));
        awaitLine(LOG, log, "Stopping to monitor network environment changes");
        // A fresh mark makes the second call's restart line count only if it comes after the stop.
        log = mark(LOG);
        listener.callback(null, 0x0218, new WPARAM(0x0007), new LPARAM(0));
        awaitLine(LOG, log, "Starting to monitor network environment changes");
    }

    @Test
    @Order(15)
    void job04ChangesWaitOutTheDwellingAndKeepComingAreUnstable() throws IOException {
        long log = mark(LOG);
        long cirrus = mark(CIRRUS_LOG);
        // A new BSSID starts a dwelling wait. Once it expires, discovery runs and still finds HQ
        // Floor 3 East.
        setFacts("BSSID=00:1a:2b:3c:4d:02", "NETWORKS=\"Café 00:1a:2b:3c:4d:02 61\"");
        awaitLine(LOG, log, "BSSID change detected");
        awaitLine(LOG, log, "Dwelling expired");
        awaitLine(CIRRUS_LOG, cirrus, "discovery for \\S+: HQ Floor 3 East");

        // With dwelling 100 and threshold 1, the network change that setFacts() makes back comes
        // while a long dwelling is running. The test waits up to 90 seconds for the
        // unstable-connection pop-up.
        Map<String, String> longDwelling = new HashMap<>();
        longDwelling.put("dwelling", "100");
        longDwelling.put("dwelling-threshold", "1");
        ClientConfigs.setAppArgs(longDwelling);
        int popups = popupMark();
        setFacts();
        await("the unstable connection pop-up", 90, () -> popupsSince(popups).stream()
                .anyMatch(p -> p.contains("Your network connectivity seems to be unstable")));
        // Puts dwelling back to 2 for the jobs after this one.
        ClientConfigs.setAppArgs(Collections.singletonMap("dwelling", "2"));
    }

    @Test
    @Order(16)
    void job18LogFileIsWrittenBelowTheHome() {
        // Reads the whole program log from offset 0.
        String log = readFrom(LOG, 0);
        assertTrue(log.contains("NetworkMonitorMain - Starting app with args: --lldp true --lldp-timeout 3 --freq 2"));
    }

    @Test
    @Order(17)
    void job12ExitCancelKeepsRunningAndYesExits() throws Exception {
        chooseMenuItem("Exit");
        JDialog dialog = awaitDialog(" WARNING!!!   ");
        press(button(dialog, JButton.class, "Cancel"));
        awaitClosed(dialog);
        long log = mark(LOG);
        // After Cancel the program is still polling for changes.
        awaitLine(LOG, log, "Monitoring for network environment changes");

        chooseMenuItem("Exit");
        JDialog again = awaitDialog(" WARNING!!!   ");
        AtomicInteger exitStatus = new AtomicInteger(-1);
        // This security manager allows every permission but turns System.exit into a
        // SecurityException, recording the status, so the test JVM stays alive. It is removed in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            JButton yes = button(again, JButton.class, "Yes");
            // invokeAndWait wraps the exception thrown during the click in
            // InvocationTargetException.
            SwingUtilities.invokeAndWait(yes::doClick);
        } catch (InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof SecurityException);
        } finally {
            System.setSecurityManager(null);
        }
        // The status stays -1 unless exit was called, so 0 shows the program asked to exit
        // normally.
        assertEquals(0, exitStatus.get());
    }

    /**
     * Builds a left-button press by hand and passes it to each of the tray icon's mouse listeners,
     * without going through the system tray.
     */
    private static void clickTrayIcon() {
        MouseEvent click = new MouseEvent(new Label(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, 0, 0, 1, false, MouseEvent.BUTTON1);
        for (MouseListener listener : trayIcon().getMouseListeners()) {
            listener.mousePressed(click);
        }
    }

    /**
     * Reads the file holding the token and settings from disk on every call, so it reflects the
     * latest save.
     */
    private static Properties storedProperties() throws IOException {
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(ClientConfigs.CLIENT_CONFIGS.TOKEN_FILE_PATH)) {
            stored.load(in);
        }
        return stored;
    }

    /**
     * The status text is the last component of the first panel laid out with a GridLayout, with
     * its HTML tags removed: for example, <html><b>Sent</b></html> reads Sent. get() throws
     * NoSuchElementException when there is no such panel.
     */
    private static String errorText(JDialog dialog) {
        JPanel form = components(dialog, JPanel.class).stream().filter(p -> p.getLayout() instanceof GridLayout)
                .findFirst().get();
        return ((JLabel) form.getComponent(form.getComponentCount() - 1)).getText().replaceAll("<[^>]*>", "");
    }
}
