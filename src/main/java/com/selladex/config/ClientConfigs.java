/*
 * Keeps the client's run-time settings in static fields of nested holders and fills them from
 * command-line style arguments. convertAppArgs turns "--name value" tokens into a map with
 * lower-cased keys, and setAppArgs applies each recognised key to the holders. updateParams does
 * the same, then persists the map and rebuilds the API clients when the host changed. A host
 * setting triggers resolveUrls, which downloads an info file of key=value lines and stores the API
 * and UI domains; the domain getters repeat that download lazily while a domain is blank. Most
 * setters are package-private, so changes from outside go through these methods.
 */
package com.selladex.config;

import com.selladex.auth.PropertiesService;
import com.selladex.connection.ConnectionUtils;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.AppTrayIcon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ClientConfigs {

    private static final SelladexLogger log = SelladexLogManager.getLogger(ClientConfigs.class);

    /**
     * Singletons taken once at class load: the tray icon shows a connection error when host
     * resolution fails in setAppArgs, and the connection helper rebuilds its API clients after the
     * domain changes.
     */
    private static AppTrayIcon trayIcon = AppTrayIcon.getInstance();
    private static ConnectionUtils connectionUtils = ConnectionUtils.getInstance();

    /**
     * Keys looked for in the downloaded info file, compared ignoring case in resolveUrls.
     */
    private static final String CIRRUS_INFO_API_URL = "cirrus.api.url";
    private static final String CIRRUS_INFO_MYE911_URL = "cirrus.mye911.ui.url";

    /**
     * Domains are stored with one trailing slash removed, so the path constants below, which all
     * begin with "/", can be appended directly.
     */
    public static class URL_PATHS {

        private static String CIRRUS_DEFAULT_URL = null;
        private static String CIRRUS_API_DOMAIN = null;
        public static final String MYE911_SERVICE_DISCOVER_LOCATION_REQUEST_URL = "/mye911-service/locations/discover";
        public static final String MYE911_SERVICE_GET_CURRENT_LOCATION_URL = "/mye911-service/deviceUser/device/%s";

        private static String CIRRUS_MYE911_UI_DOMAIN = null;
        /**
         * Filled by buildUrlWithParams with three values in order; for example ("abc", "t1", true)
         * gives "/login/abc?exToken=t1&versionUpdate=true".
         */
        public static final String MYE911_UI_LOCATION_INPUT_URL = "/login/%s?exToken=%s&versionUpdate=%s";

        public static final String AUTH_SERVICE_API_URL = "/auth-service";

        public static boolean isRequestSecure(final String url) {
            return StringUtils.startsWith(url, "https");
        }

        public static String buildUrlWithParams(String url, Object... params) {
            // Null params skip formatting, but a call with no varargs passes an empty array, so
            // String.format still runs and a "%s" left in the url throws
            // MissingFormatArgumentException.
            if (params != null) {
                url = String.format(url, params);
            }
            log.info("UI url to be opened " + url);
            return url;
        }

        /**
         * Resolves the API domain lazily: while it is blank and a default URL is known,
         * resolveUrls fetches the info file again, and the API clients are rebuilt only once the
         * domain comes back non-blank. Errors from resolveUrls propagate as they are; a blank
         * default URL or a domain still blank after the fetch throws.
         */
        public static String getCirrusApiDomain() throws Exception {
            if (StringUtils.isBlank(CIRRUS_API_DOMAIN)) {
                if (StringUtils.isNotBlank(CIRRUS_DEFAULT_URL)) {
                    log.warn("Cirrus api url is not set, trying to resolve it from " + CIRRUS_DEFAULT_URL + "/cirrus.info file");
                    resolveUrls(CIRRUS_DEFAULT_URL);
                    if (StringUtils.isBlank(CIRRUS_API_DOMAIN)) {
                        throw new Exception("Failed to resolve cirrus api url");
                    }
                    connectionUtils.updateApiClientsUrl();
                } else {
                    log.warn("Failed to resolve cirrus api url from host " + CIRRUS_DEFAULT_URL + "/cirrus.info file");
                    throw new Exception("Failed to resolve cirrus api url from empty host address");
                }
            }
            return CIRRUS_API_DOMAIN;
        }

        /**
         * Same lazy resolution as the API getter, but it does not rebuild the API clients. Because
         * resolveUrls clears both domains unless both keys are present, a successful call here
         * also fills the API domain.
         */
        public static String getCirrusMye911UiDomain() throws Exception {
            if (StringUtils.isBlank(CIRRUS_MYE911_UI_DOMAIN)) {
                if (StringUtils.isNotBlank(CIRRUS_DEFAULT_URL)) {
                    log.warn("Cirrus MyE911 UI url is not set, trying to resolve it from " + CIRRUS_DEFAULT_URL + "/cirrus.info file");
                    resolveUrls(CIRRUS_DEFAULT_URL);
                    if (StringUtils.isBlank(CIRRUS_MYE911_UI_DOMAIN)) {
                        throw new Exception("Failed to resolve cirrus MyE911 UI url");
                    }
                } else {
                    log.warn("Failed to resolve cirrus MyE911 UI url from host " + CIRRUS_DEFAULT_URL + "/cirrus.info file");
                    throw new Exception("Failed to resolve cirrus MyE911 UI url from empty host address");
                }
            }
            return CIRRUS_MYE911_UI_DOMAIN;
        }

        public static String getCirrusDefaultUrl() {
            return CIRRUS_DEFAULT_URL;
        }

        static void setCirrusApiDomain(final String value) {
            CIRRUS_API_DOMAIN = StringUtils.removeEnd(value, "/");
        }

        static void setCirrusMye911UiDomain(final String value) {
            CIRRUS_MYE911_UI_DOMAIN = StringUtils.removeEnd(value, "/");
        }

        static void setCirrusDefaultUrl(final String value) {
            CIRRUS_DEFAULT_URL = StringUtils.removeEnd(value, "/");
        }
    }

    public static class LLDP_CONFIGS {

        /**
         * Seconds, as the log text in setAppArgs states; overridden by the lldp-timeout option.
         */
        private static int LLDP_LISTENER_TIMEOUT = 30;
        public static final int MAX_NUMBER_OF_LLDP_PACKETS_PER_INTERFACE = 100;
        private static boolean LLDP_ENABLED = true;
        private static boolean LLDP_DRIVER_IS_RUNNING = true;
        /**
         * Stays false until checkLldpStatus runs, so isLldpEnabled returns false before that call
         * whatever LLDP_ENABLED holds.
         */
        private static boolean LLDP_IS_INSTALLED = false;

        public static boolean isLldpDriverInstalled() {
            // Looks for an uninstaller in either driver folder under the program-files
            // directories. An unset environment variable concatenates as "null", giving a relative
            // path that fails the check unless such a file exists under the working directory.
            return new File(System.getenv("ProgramFiles") + "\\winpcap\\uninstall.exe").exists()
                    || new File(System.getenv("ProgramFiles(X86)") + "\\winpcap\\uninstall.exe").exists()
                    || new File(System.getenv("ProgramFiles") + "\\npcap\\uninstall.exe").exists();
        }

        /**
         * Caches the file check in LLDP_IS_INSTALLED; it must run again to notice a driver
         * installed or removed later.
         */
        public static void checkLldpStatus() {
            if(!isLldpDriverInstalled()) {
                log.info("LLDP Driver is NOT installed");
                LLDP_IS_INSTALLED = false;
            } else {
                log.info("LLDP Driver is installed");
                LLDP_IS_INSTALLED = true;
            }
        }

        public static boolean isLldpEnabled() {
            // Both the cached install check and the lldp option must be true.
            return LLDP_IS_INSTALLED && LLDP_ENABLED;
        }

        public static int getLldpListenerTimeout() {
            return LLDP_LISTENER_TIMEOUT;
        }

        static void setLldpListenerTimeout(final int lldpListenerTimeout) {
            LLDP_LISTENER_TIMEOUT = lldpListenerTimeout;
        }

        static void setLldpEnabled(final boolean lldpEnabled) {
            LLDP_ENABLED = lldpEnabled;
        }

        public static boolean isLldpDriverRunning() {
            return LLDP_DRIVER_IS_RUNNING;
        }

        /**
         * The one public setter in this holder; nothing in this class reads the flag besides its
         * getter.
         */
        public static void setLldpDriverRunning(final boolean lldpDriverIsRunning) {
            LLDP_DRIVER_IS_RUNNING = lldpDriverIsRunning;
        }

        public static boolean isLldpInstalled() {
            return LLDP_IS_INSTALLED;
        }
    }

    public static class CLIENT_CONFIGS {

        /**
         * Defaults used until setAppArgs parses overrides; per its log messages, frequency and
         * dwelling time are in seconds and the dwelling threshold in minutes.
         */
        private static int MONITOR_FREQUENCY = 10;
        private static boolean DEBUG_MODE = false;
        private static int DWELLING_TIME = 30;
        private static int DWELLING_THRESHOLD_TIME = 5;

        /**
         * Evaluated when CLIENT_CONFIGS is first initialised, so that first access creates the
         * settings folder or, on an unsupported OS, ends the process through getPathToToken.
         */
        public static final String TOKEN_FILE_PATH = getPathToToken() + "selladex-nm.properties";
        public static final String ENCRYPTOR_SECRET = "selladex";


        public static int getMonitorFrequency() {
            return MONITOR_FREQUENCY;
        }

        public static boolean isDebugMode() {
            return DEBUG_MODE;
        }

        static void setMonitorFrequency(final int monitorFrequency) {
            MONITOR_FREQUENCY = monitorFrequency;
        }

        static void setDebugMode(final boolean debugMode) {
            DEBUG_MODE = debugMode;
        }

        public static int getDwellingTime() {
            return DWELLING_TIME;
        }

        static void setDwellingTime(final int dwellingTime) {
            DWELLING_TIME = dwellingTime;
        }

        public static int getDwellingThresholdTime() {
            return DWELLING_THRESHOLD_TIME;
        }

        static void setDwellingThresholdTime(final int dwellingThresholdTime) {
            DWELLING_THRESHOLD_TIME = dwellingThresholdTime;
        }

    }

    public static class HTTP_STATUS_CODES {

        public static final int SUCCESS = 200;
        public static final int UNAUTHORIZED = 401;

    }


    /**
     * Builds the settings folder under the user.home property, ending in a separator so a file
     * name can be appended. Any OS other than Windows or macOS is logged and the process exits
     * with status 1. A failed mkdirs is only logged, and the path is still returned.
     */
    private static String getPathToToken() {
        String path = "";
        switch (AppProps.OS_NAME) {
            case WINDOWS:
                path = "\\AppData\\Roaming\\Redsky\\";
                break;
            case MACOSX:
                path = "/Library/ApplicationSupport/Selladex/";
                break;
            default:
                log.error("OS System " + AppProps.OS_NAME + " is not supported");
                System.exit(1);
        }

        final String fullPath = System.getProperty("user.home") + path;
        final File propFile = new File(fullPath);
        if (!propFile.exists() && !propFile.mkdirs()) {
            log.error("Failed to create directories to properties file, client configs will not be saved");
        }
        return fullPath;
    }

    public static Map<String, String> convertAppArgs(final String... args) {
        // Duplicate names keep the last value, since each pair is put into the same HashMap.
        final Map<String, String> convertedArgs = new HashMap<>();
        if (ArrayUtils.isEmpty(args)) {
            return convertedArgs;
        }
        // Arguments come in "--name value" pairs; on a malformed entry step back one so the scan stays aligned
        for (int i = 0; i < args.length; i += 2) {
            // Trace for ["--help", "--debug", "true"]: i=0 stores help and sets i to -1, the
            // loop's +2 makes it 1, so "--debug" pairs with "true" and the result is {help="",
            // debug="true"}.
            if (("--" + AppProps.HELP).equalsIgnoreCase(args[i])) {
                // The help flag takes no value, so the scan resumes at the next token.
                convertedArgs.put(AppProps.HELP, "");
                i = i - 1;
            } else if (!args[i].startsWith("--")) {
                log.error(args[i] + " - invalid argument");
                i = i - 1;
            } else if (i + 1 < args.length) {
                // A null value consumes the pair but stores nothing.
                if (args[i + 1] != null) {
                    // A value that is itself an option means the current one had none; stepping
                    // back lets the next option be read as a name.
                    if (args[i + 1].startsWith("--")) {
                        log.error(args[i] + " - invalid or empty argument");
                        i = i - 1;
                    } else {
                        // Blank or "default" values (any case) are dropped so the built-in default
                        // stays. Names are lower-cased after "--" and values kept as given, e.g.
                        // "--FREQ 15" gives freq=15.
                        if (!StringUtils.isBlank(args[i + 1]) && !"default".equalsIgnoreCase(args[i + 1])) {
                            convertedArgs.put(StringUtils.lowerCase(args[i].substring(2)), args[i + 1]);
                        }
                    }
                }
            } else {
                // An option as the last token has no value, so scanning stops.
                log.error(args[i] + " - invalid or empty argument");
                break;
            }
        }
        return convertedArgs;
    }

    /**
     * Applies a parsed map to the holders. If the help key is present, only the usage text is
     * logged and no other key is applied. Keys are visited in the map's iteration order, which a
     * HashMap does not define, and an unknown key is only logged.
     */
    public static void setAppArgs(final Map<String, String> appArgs) {
        if (MapUtils.isEmpty(appArgs)) {
            return;
        }
        if (appArgs.get(AppProps.HELP) != null) {
            log.info("\nList of valid arguments (to override default params):" +
                    " \n \n--api <host>  -  Hostname of SellaDex Cirrus Cloud (ex. localhost:8080 or 192.168.20.20) \n" +
                    "--lldp <boolean>  -  Disable LLDP (enabled by default) " +
                    "\n--lldp-timeout <number>  -  LLDP listener timeout in sec " +
                    "\n--freq <number>  -  Frequency of monitoring in sec " +
                    "\n--debug <boolean>  -  Run Client in debug mode " +
                    "\n--help - Show this message \n");
        } else {
            appArgs.keySet().forEach(key -> {
                switch (key) {
                    case AppProps.LLDP:
                        // BooleanUtils.toBoolean treats "true", "yes" and "on" (any case) as true
                        // and other text, including "false", as false, so this option can switch
                        // LLDP either way.
                        LLDP_CONFIGS.setLldpEnabled(BooleanUtils.toBoolean(appArgs.get(key)));
                        break;
                    case AppProps.LLDP_TIMEOUT:
                        try {
                            // Any int is stored, including zero or negative; text that is not an
                            // integer keeps the current value and is logged.
                            LLDP_CONFIGS.setLldpListenerTimeout(Integer.parseInt(appArgs.get(key)));
                        } catch (Exception e) {
                            log.error("Couldn't set LLDP_LISTENER_TIMEOUT to " + appArgs.get(key) + ", leaving default value: " + LLDP_CONFIGS.getLldpListenerTimeout() + " sec");
                        }
                        break;
                    case AppProps.API:
                        String host = fixHttpPrefix(appArgs.get(key));
                        URL_PATHS.setCirrusDefaultUrl(host);
                        try {
                            resolveUrls(host);
                        } catch (Exception e) {
                            trayIcon.connectionIssueMessage();
                        }
                        break;
                    case AppProps.FREQ:
                        try {
                            CLIENT_CONFIGS.setMonitorFrequency(Integer.parseInt(appArgs.get(key)));
                        } catch (Exception e) {
                            log.error("Couldn't set MONITOR_FREQUENCY to " + appArgs.get(key) + ", leaving default value: " + CLIENT_CONFIGS.getMonitorFrequency() + " sec");
                        }
                        break;
                    case AppProps.DEBUG:
                        // Only "true" in any case changes the flag, so this key can turn debug
                        // mode on but never off.
                        if("true".equalsIgnoreCase(appArgs.get(key))) {
                            CLIENT_CONFIGS.setDebugMode(true);
                        }
                        break;
                    case AppProps.DWELLING:
                        try {
                            CLIENT_CONFIGS.setDwellingTime(Integer.parseInt(appArgs.get(key)));
                        } catch (Exception e) {
                            log.error("Couldn't set DWELLING_TIME to " + appArgs.get(key) + ", leaving default value: " + CLIENT_CONFIGS.getDwellingTime() + " sec");
                        }
                        break;
                    case AppProps.DWELLING_THRESHOLD:
                        try {
                            CLIENT_CONFIGS.setDwellingThresholdTime(Integer.parseInt(appArgs.get(key)));
                        } catch (Exception e) {
                            log.error("Couldn't set DWELLING_THRESHOLD_TIME to " + appArgs.get(key) + ", leaving default value: " + CLIENT_CONFIGS.getDwellingThresholdTime() + " mins");
                        }
                        break;
                    case AppProps.OVERRIDE:
                        // Accepted so it is not reported as invalid, but nothing is applied for
                        // it.
                        break;
                    default:
                        log.error(key + " - invalid argument");
                        break;
                }
            });
        }
    }

    public static String fixHttpPrefix(final String host) {
        if(StringUtils.isBlank(host)) {
            return "";
        }
        if (!StringUtils.startsWithAny(host, "http://", "https://")) {
            return "https://".concat(host);
        } else {
            return host;
        }
    }

    public static String hostSanityCheck(final String toCheck) throws Exception {
        if (StringUtils.isBlank(toCheck)) {
            throw new Exception("Host can not be empty");
        } else {
            // Lower-cases with the default locale before trimming, so " Host.Example " becomes
            // "host.example"; null or blank throws.
            return toCheck.toLowerCase().trim();
        }
    }

    /**
     * Order matters: setAppArgs first applies the values and, for a host, resolves the domains;
     * then the map is persisted, and only then are the API clients rebuilt so they pick up the new
     * domain. A rebuild failure is logged, not thrown.
     */
    public static void updateParams(final Map<String, String> newParams) {
        if (MapUtils.isEmpty(newParams)) {
            return;
        }
        setAppArgs(newParams);
        PropertiesService.getInstance().updateProperties(newParams);
        if (newParams.containsKey(AppProps.API)) {
            try {
                connectionUtils.updateApiClientsUrl();
            } catch (Exception e) {
                log.error("Failed to update api client connection to new cirrus environment. Error: " + e);
            }
        }
    }

    public static void resolveUrls(final String host) throws Exception {
        log.info("Resolving cirrus.info file at " + host + " to obtain UI and API urls");

        final RestTemplate restTemplate = ConnectionUtils.getInstance().getRestTemplate();
        final ResponseEntity<String> cirrusInfo;
        try {
            cirrusInfo = restTemplate.getForEntity(host + "/cirrus.info", String.class);
        } catch (Exception e) {
            log.error("Failed to connect to " + host + " to get API and UI urls. Error: " + e);
            URL_PATHS.setCirrusMye911UiDomain(null);
            URL_PATHS.setCirrusApiDomain(null);
            throw new Exception("Unable to pull cirrus.info from " + host);
        }
        boolean apiUrlIsUpdated = false;
        boolean uiUrlIsUpdated = false;

        if (cirrusInfo != null) {
            // cirrus.info holds "key=value" lines; each line splits at its first "="
            final String[] cirrusUrls = cirrusInfo.getBody().split("\\r?\\n");
            if (cirrusUrls != null) {
                for (int i = 0; i < cirrusUrls.length; i++) {
                    final String key = StringUtils.substringBefore(cirrusUrls[i], "=");
                    final String value = StringUtils.substringAfter(cirrusUrls[i], "=");
                    // Keys are compared ignoring case; unknown keys and blank lines are skipped.
                    if (CIRRUS_INFO_API_URL.equalsIgnoreCase(key)) {
                        // A repeated key overwrites the earlier value; the value is not trimmed,
                        // so spaces after "=" stay in the domain.
                        URL_PATHS.setCirrusApiDomain(value);
                        apiUrlIsUpdated = true;
                        log.info("Cirrus services api domain url has been updated to " + value);
                    } else if (CIRRUS_INFO_MYE911_URL.equalsIgnoreCase(key)) {
                        URL_PATHS.setCirrusMye911UiDomain(value);
                        uiUrlIsUpdated = true;
                        log.info("MyE911 UI domain url has been updated to " + value);
                    }
                }
            }
        }

        // Both keys are required: if either is missing, both domains are cleared without an
        // exception, so callers must check the domains themselves, as the lazy getters do.
        if (!apiUrlIsUpdated) {
            URL_PATHS.setCirrusMye911UiDomain(null);
            URL_PATHS.setCirrusApiDomain(null);
            log.warn("Failed to read cirrus services api domain url from remote " + host + "/cirrus.info");
        }
        if (!uiUrlIsUpdated) {
            URL_PATHS.setCirrusMye911UiDomain(null);
            URL_PATHS.setCirrusApiDomain(null);
            log.warn("Failed to read cirrus mye911 ui domain url from remote " + host + "/cirrus.info");
        }

    }
}
