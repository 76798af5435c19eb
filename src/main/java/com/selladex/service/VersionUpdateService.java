/*
 * Checks whether the admin service offers a newer MyE911 build for this operating system and
 * surfaces it in the tray. isNewVersionAvailable runs the check and caches the result that
 * getNewVersionStatus returns, and the check also stores the matching download link.
 * displayUpdateAvailable schedules a pop-up, and addDownloadUpdateButton adds a menu item that
 * opens the stored link. That link is set only once a check has found an update.
 */
package com.selladex.service;

import com.selladex.connection.AdminServiceConnection;
import com.selladex.data.ClientDownloadTO;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.AppTrayIcon;
import com.selladex.util.OS;
import com.selladex.util.VersionUtil;

import java.awt.MenuItem;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VersionUpdateService {
    private SelladexLogger log = SelladexLogManager.getLogger(VersionUpdateService.class);

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static VersionUpdateService instance = new VersionUpdateService();

    protected AdminServiceConnection adminServiceConnection = AdminServiceConnection.getInstance();

    protected VersionUtil versionUtil = new VersionUtil();

    private static final String MYE911_NAME = "MyE911";

    private boolean newVersionStatus = false;

    /**
     * Assigned only when a newer build is found; the download button reads it at click time.
     */
    private String newVersionUrl = null;

    public static VersionUpdateService getInstance() {
        return instance;
    }

    public synchronized boolean getNewVersionStatus() {
        return newVersionStatus;
    }

    /**
     * Runs the remote check while holding the lock and caches its answer for getNewVersionStatus.
     */
    public synchronized boolean isNewVersionAvailable() {
        newVersionStatus = requestCurrentVersion();
        return newVersionStatus;
    }

    /**
     * Build numbers have the form version-build, such as 1.4.2-37. With equal versions only the
     * builds are compared, so server 1.4.2-37 against client 1.4.2-35 returns true. Otherwise
     * parts are compared left to right: server 1.5.0 against client 1.4.9 is newer at the second
     * part, and 1.3.9 against 1.4.0 is older there. Any exception, such as a missing build suffix
     * or a non-numeric part, is logged and gives false.
     */
    public boolean requestCurrentVersion() {
        try {
            List<ClientDownloadTO> serverClientVersions = adminServiceConnection.getClientDownloads();
            for (ClientDownloadTO serverClient : serverClientVersions) {
                if (isMyE911Client(serverClient) && isCurrentOS(serverClient)) {
                    // get MyE911 server version
                    String serverClientBuildNumber = serverClient.getClientBuildNumber();
                    String[] serverClientBuildNumberParts = serverClientBuildNumber.split("-");
                    String serverClientVersion = serverClientBuildNumberParts[0];
                    String[] serverClientVersionParts = serverClientVersion.split("\\.");

                    // get MyE911 client version
                    String clientBuildNumber = versionUtil.getAppVersion();
                    String[] clientBuildNumberParts = clientBuildNumber.split("-");
                    String clientVersion = clientBuildNumberParts[0];
                    String[] clientVersionParts = clientVersion.split("\\.");

                    // Compares the strings, so 1.04 and 1.4 take the part-by-part path; if every
                    // part is numerically equal, the loop finds no difference and the next
                    // download entry is examined.
                    if (serverClientVersion.equals(clientVersion)) {
                        if (Integer.parseInt(serverClientBuildNumberParts[1]) > Integer.parseInt(clientBuildNumberParts[1])) {
                            newVersionUrl = serverClient.getDownloadLink();
                            return true;
                        }
                        return false;
                    }
                    // Iterates over the client's part count, and the first part that differs
                    // decides the result.
                    for (int i = 0; i < clientVersionParts.length; i++) {
                        if (Integer.parseInt(serverClientVersionParts[i]) > Integer.parseInt(clientVersionParts[i])) {
                            newVersionUrl = serverClient.getDownloadLink();
                            return true;
                        }
                        if (Integer.parseInt(serverClientVersionParts[i]) < Integer.parseInt(clientVersionParts[i])) {
                            return false;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.error("Could not retrieve latest version number:" + e.getMessage());
        }
        return false;
    }

    public boolean isMyE911Client(ClientDownloadTO clientDownloadTO) {
        return MYE911_NAME.equals(clientDownloadTO.getClientName());
    }

    /**
     * Matches only when both the running system and the entry map to Windows, or both map to
     * macOS; any other system never matches, so no update is reported there.
     */
    public boolean isCurrentOS(ClientDownloadTO clientDownloadTO) {
        String currentOS = System.getProperty("os.name");

        if (OS.getFromName(currentOS) == OS.WINDOWS && OS.getFromName(clientDownloadTO.getOsName()) == OS.WINDOWS) {
            return true;
        }
        else if (OS.getFromName(currentOS) == OS.MACOSX && OS.getFromName(clientDownloadTO.getOsName()) == OS.MACOSX) {
            return true;
        }

        return false;
    }

    /**
     * Shows the update notice once, ten seconds after this call, on a new daemon Timer thread, so
     * the thread does not hold the program open.
     */
    public void displayUpdateAvailable() {
        // in ten second timer Task to display system message pop-up regarding update available
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AppTrayIcon.getInstance().systemMessagePopUp("Update Available", "A new version of MyE911 is available");
            }
        };
        Timer timer = new Timer(true);
        long delay = 10000L;
        timer.schedule(task, delay);
    }

    /**
     * The listener reads newVersionUrl when clicked, not when added, so a later check that finds
     * an update changes what it opens. Each call adds another item at menu position 5.
     */
    public void addDownloadUpdateButton() {
        final AppTrayIcon appTrayIcon = AppTrayIcon.getInstance();
        MenuItem downloadButton = new MenuItem("    Download Update");
        downloadButton.addActionListener(e -> {
            try {
                appTrayIcon.openUIPage(newVersionUrl);
            }
            catch (Exception exception) {
                log.warn("Download button error:" + exception.getMessage());
            }
        });
        appTrayIcon.getMenu().addMenuItem(downloadButton, 5);
    }
}
