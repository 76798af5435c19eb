/*
 * Sets up each test JVM once, in a static initializer, before any test of a subclass runs. It
 * wipes the user home, calls StandInHost.prepare, snapshots the facts file and the locations.json
 * data so they can be restored, and starts a daemon thread that records and hides tray balloons.
 * Most helpers follow a mark-then-await pattern: take a mark (a log's byte size or the pop-up
 * count) before an action, then poll with await for something written after it. Swing actions go
 * through onEdt or invokeLater.
 */
package com.selladex.jobs;

import com.selladex.auth.AuthService;
import com.selladex.auth.PropertiesService;
import com.selladex.auth.RsJwt;
import com.selladex.config.ClientConfigs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import standin.StandInHost;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Base of every test: prepares the JVM as the stand-in host's start does, before any class of the
 * program loads, on a fresh private user home, and gives the tests a person's view of the program:
 * its tray, pop-ups, dialogs and the logs of the stand-in host and the Cirrus replacement.
 */
public abstract class StandInTest {
    /**
     * Each variable must be set when the class loads; Paths.get on a missing one fails the static
     * initialization, and with it every subclass.
     */
    protected static final String CIRRUS_URL = System.getenv("CIRRUS_URL");
    /**
     * STATE is the directory that holds STANDIN_HOME, and cirrus.log is read from there.
     */
    protected static final Path STATE = Paths.get(System.getenv("STANDIN_HOME")).getParent();
    protected static final Path CIRRUS_LOG = STATE.resolve("cirrus.log");
    protected static final Path BROWSER_LOG = Paths.get(System.getenv("STANDIN_BROWSER_LOG"));
    protected static final Path OSASCRIPT_LOG = Paths.get(System.getenv("STANDIN_OSASCRIPT_LOG"));
    protected static final Path OUTBOX = Paths.get(System.getenv("CIRRUS_OUTBOX"));
    protected static final Path FACTS = Paths.get(System.getenv("STANDIN_FACTS"));
    protected static final Path CIRRUS_DATA = Paths.get(System.getenv("CIRRUS_DATA"));
    /**
     * MAC is true only for the exact value "mac"; anything else, including no property, selects
     * the Windows log path below.
     */
    protected static final boolean MAC = "mac".equals(System.getProperty("standin.os"));
    /**
     * For example, on the Windows layout the log is
     * user.home/AppData/Roaming/Selladex/logs/mye911.log.
     */
    protected static final Path LOG = Paths.get(System.getProperty("user.home"),
            MAC ? "Library/Logs/Selladex/mye911.log" : "AppData/Roaming/Selladex/logs/mye911.log");

    /** Texts of the tray balloons shown so far, header and message joined, white space folded. */
    private static final List<String> POPUPS = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read once at class load and written back by setFacts() with no arguments.
     */
    private static final String DEFAULT_FACTS;
    /**
     * Written back by setLocations(null).
     */
    private static final byte[] DEFAULT_LOCATIONS;

    static {
        // The user home is emptied before prepare runs, so prepare's own output is not deleted and
        // the program finds no stored settings.
        deleteTree(Paths.get(System.getProperty("user.home")));
        StandInHost.prepare(System.getProperty("standin.os", "windows"));
        try {
            // Read after prepare, so the snapshot holds the facts as they stand after preparation.
            DEFAULT_FACTS = new String(Files.readAllBytes(FACTS), StandardCharsets.UTF_8);
            DEFAULT_LOCATIONS = Files.readAllBytes(CIRRUS_DATA.resolve("locations.json"));
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so the I/O error is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
        Thread recorder = new Thread(StandInTest::recordBalloons, "balloon-recorder");
        // As a daemon, the endless recorder does not keep the JVM alive after the tests finish.
        recorder.setDaemon(true);
        recorder.start();
    }

    /**
     * Reads each tray balloon as it shows and closes it, so that the next queued one shows.
     */
    private static void recordBalloons() {
        while (true) {
            for (Window window : Window.getWindows()) {
                // Balloons are found by class-name suffix and must be visible; any window class
                // ending in "Balloon" qualifies.
                if (window.isVisible() && window.getClass().getName().endsWith("Balloon")) {
                    // All label texts are joined, and every run of white space becomes one space;
                    // for example "MyE911:" and " Server\nsaid" become "MyE911: Server said".
                    String text = components(window, Label.class).stream().map(Label::getText)
                            .collect(Collectors.joining(" ")).replaceAll("\\s+", " ").trim();
                    // A balloon whose labels are still empty stays visible and is checked again on
                    // the next 50 ms round.
                    if (!text.isEmpty()) {
                        POPUPS.add(text);
                        window.setVisible(false);
                    }
                }
            }
            sleep(50);
        }
    }

    /**
     * The mark is the number of pop-ups recorded so far; pass it to awaitPopup or popupsSince.
     */
    protected static int popupMark() {
        return POPUPS.size();
    }

    /** Waits for a pop-up shown after the mark whose text holds every fragment; returns its text. */
    protected static String awaitPopup(int mark, String... fragments) {
        try {
            // A pop-up matches only if it contains every fragment; the first match after the mark
            // wins, and null keeps await polling for up to 60 s.
            return await("a pop-up", 60, () -> popupsSince(mark).stream()
                    .filter(p -> Stream.of(fragments).allMatch(p::contains)).findFirst().orElse(null));
        } catch (AssertionError e) {
            return fail("No pop-up with " + String.join(", ", fragments) + " among " + popupsSince(mark));
        }
    }

    protected static List<String> popupsSince(int mark) {
        // A synchronized list locks on itself, so holding that lock keeps size and subList
        // consistent while the recorder adds; the view is copied because subList is backed by the
        // list.
        synchronized (POPUPS) {
            return new ArrayList<>(POPUPS.subList(mark, POPUPS.size()));
        }
    }

    protected static long mark(Path file) {
        try {
            // The mark is a byte count, and a missing file counts as 0, so everything written
            // later counts as new.
            return Files.exists(file) ? Files.size(file) : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static String readFrom(Path file, long offset) {
        try {
            if (!Files.exists(file)) {
                return "";
            }
            byte[] bytes = Files.readAllBytes(file);
            // The offset is clamped: for a 100-byte file, offset 40 decodes bytes 40 to 99, and
            // offset 150 gives start 100, length max(0, -50) = 0, so an empty string.
            return new String(bytes, (int) Math.min(offset, bytes.length), (int) Math.max(0, bytes.length - offset),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits for a line written to the file after the mark that matches the pattern; returns it. */
    protected static Matcher awaitLine(Path file, long mark, String regex) {
        // Compiled once; only the file is read again on each poll.
        Pattern pattern = Pattern.compile(regex);
        return await(regex + " in " + file.getFileName(), 60, () -> {
            // The text after the mark is split on newlines, and find lets an unanchored pattern
            // match anywhere in a line.
            for (String line : readFrom(file, mark).split("\n")) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    // The matcher is returned after a successful find, so callers can read its
                    // groups, as lastVerificationCode does.
                    return matcher;
                }
            }
            return null;
        });
    }

    protected static <T> T await(String what, int seconds, java.util.function.Supplier<T> probe) {
        // The multiplication uses a long, so large second counts do not overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            T value = probe.get();
            // Both null and Boolean.FALSE mean "not yet". That lets boolean probes such as
            // awaitClosed's work: any other value, including TRUE, ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            sleep(100);
        }
        // fail throws AssertionError; the return only satisfies the generic return type.
        return fail("Waited " + seconds + " s in vain for " + what);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the sleep ends early, so callers' polling loops
            // keep running.
            Thread.currentThread().interrupt();
        }
    }

    /** Replaces lines of the stand-in facts, e.g. "BSSID=..."; with no lines, restores them all. */
    protected static void setFacts(String... lines) throws IOException {
        // Each call starts from the snapshot, so changes from earlier calls are dropped, and a
        // call with no lines writes the snapshot back unchanged.
        String facts = DEFAULT_FACTS;
        for (String line : lines) {
            // Each line needs an '='; without one, indexOf gives -1 and substring throws. The key
            // is used as a regex unquoted.
            String key = line.substring(0, line.indexOf('='));
            // With multiline mode, ^ and $ match at line ends. The old value is either a quoted
            // string, which may span newlines as NETWORKS does, or the rest of the line. For
            // example, "BSSID=00:1a:2b:3c:4d:02" replaces the whole BSSID line, and an absent key
            // leaves the text unchanged. quoteReplacement makes any $ or \ in the new line
            // literal.
            facts = facts.replaceAll("(?ms)^" + key + "=(\"[^\"]*\"|[^\n]*)$", Matcher.quoteReplacement(line));
        }
        // The whole file is rewritten each time.
        Files.write(FACTS, facts.getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces the Cirrus replacement's locations; with null, restores its own. */
    protected static void setLocations(String json) throws IOException {
        Files.write(CIRRUS_DATA.resolve("locations.json"),
                json == null ? DEFAULT_LOCATIONS : json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Walks depth first, adding a component before its children in getComponents order; the
     * container itself is not included. Callers such as get(0) depend on this order.
     */
    protected static <T extends Component> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }

    protected static JDialog awaitDialog(String title) {
        // The title must match exactly, and only a showing JDialog counts.
        return await("the dialog \"" + title + "\"", 60, () -> Stream.of(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                .map(JDialog.class::cast).findFirst().orElse(null));
    }

    protected static void awaitClosed(JDialog dialog) {
        // The probe yields FALSE while the dialog is still showing, and await treats that as "keep
        // waiting".
        await("the dialog \"" + dialog.getTitle() + "\" to close", 60, () -> !dialog.isShowing());
    }

    protected static <T extends AbstractButton> T button(Container container, Class<T> type, String text) {
        // Button texts are trimmed before they are compared; this wait is 10 s, shorter than the
        // others.
        return await("the button " + text, 10, () -> components(container, type).stream()
                .filter(b -> b.isShowing() && b.getText().trim().equals(text)).findFirst().orElse(null));
    }

    /** Presses the button on the event thread and waits for its listeners. */
    protected static void press(AbstractButton button) {
        onEdt(button::doClick);
    }

    protected static void onEdt(Runnable action) {
        try {
            // invokeAndWait blocks until the action has run, and must not be called from the event
            // thread itself.
            SwingUtilities.invokeAndWait(action);
        } catch (InterruptedException | InvocationTargetException e) {
            // An InvocationTargetException carries whatever the action threw.
            throw new IllegalStateException(e);
        }
    }

    protected static TrayIcon trayIcon() {
        // The program's icon is the first one whose tooltip starts with "MyE911".
        return await("the tray icon", 30, () -> Stream.of(SystemTray.getSystemTray().getTrayIcons())
                .filter(i -> i.getToolTip() != null && i.getToolTip().startsWith("MyE911")).findFirst().orElse(null));
    }

    protected static List<String> menuLabels() {
        PopupMenu menu = trayIcon().getPopupMenu();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Separators, labelled "-", are skipped, and labels are trimmed.
            if (!"-".equals(menu.getItem(i).getLabel())) {
                labels.add(menu.getItem(i).getLabel().trim());
            }
        }
        return labels;
    }

    /** Chooses a tray menu item as a person would; a dialog it opens runs on the event thread. */
    protected static void chooseMenuItem(String label) {
        PopupMenu menu = trayIcon().getPopupMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getLabel().trim().equals(label)) {
                // invokeLater lets the test thread carry on even if a listener opens a modal
                // dialog. Each listener gets an ACTION_PERFORMED event with the item's command.
                SwingUtilities.invokeLater(() -> {
                    for (ActionListener listener : item.getActionListeners()) {
                        listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
                    }
                });
                // Only the first item with the label is chosen.
                return;
            }
        }
        // The failure lists the labels that do exist.
        fail("No menu item " + label + " in " + menuLabels());
    }

    /** The status code of a GET to the URL. */
    protected static int httpStatus(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request, a GET by default, and the connection is
            // disconnected even if it throws.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    protected static String lastVerificationCode(long outboxMark, String email) {
        // Waits up to 60 s for the six-digit code mailed to this address after the mark;
        // Pattern.quote makes dots or plus signs in the address match literally.
        return awaitLine(OUTBOX, outboxMark, "verification code for " + Pattern.quote(email) + ": (\\d{6})").group(1);
    }

    /**
     * Registers the program's device with the Cirrus replacement through the program's own
     * registration calls, then logs it in.
     */
    protected static void registerThisDevice(String email) throws Exception {
        // The properties are set up only when no token is stored yet, with the API URL and LLDP
        // turned off.
        if (PropertiesService.getInstance().getToken() == null) {
            PropertiesService.getInstance().setupProperties("--api", CIRRUS_URL, "--lldp", "false");
        }
        // The client configuration is pointed at CIRRUS_URL only when its default URL differs from
        // it.
        if (!CIRRUS_URL.equals(ClientConfigs.URL_PATHS.getCirrusDefaultUrl())) {
            ClientConfigs.updateParams(Collections.singletonMap("api", CIRRUS_URL));
        }
        // Marking before register means the code read back is the one this registration mails, not
        // an older one for the same address.
        long outbox = mark(OUTBOX);
        AuthService.getInstance().register(email);
        AuthService.getInstance().verifyRegistration(lastVerificationCode(outbox, email), email);
        // The JWT is cleared before refreshJwt is called.
        RsJwt.clearJwt();
        AuthService.getInstance().refreshJwt();
    }

    private static void deleteTree(Path root) {
        // A missing root is left alone.
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Sorting paths in reverse puts each directory after everything beneath it, so files
            // are deleted before the folders that hold them.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
