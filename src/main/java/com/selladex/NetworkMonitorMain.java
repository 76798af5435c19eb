/*
 * Starts the desktop monitor. main ensures only one instance runs, loads settings and credentials
 * through PropertiesService, attaches an OS-specific system event listener, then starts a
 * java.util.Timer that runs a NetworkWatcherTask repeatedly. The static fields timer,
 * networkWatcherTask and monitorRunning are shared state. startMonitoring and stopMonitoring
 * toggle that state, so a stop followed by a start builds a fresh Timer and task, because a
 * cancelled Timer cannot be scheduled again. triggerNetDisco and isNetworkDiscoveryInProgress
 * forward to the current task.
 */
package com.selladex;

import com.selladex.auth.PropertiesService;
import com.selladex.config.AppProps;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.AppTrayIcon;
import com.selladex.util.MacEventListener;
import com.selladex.util.NetworkWatcherTask;
import com.selladex.util.OS;
import com.selladex.util.WindowsEventsListener;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.awt.TrayIcon;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.madlonkay.desktopsupport.DesktopSupport;

import static com.selladex.config.ClientConfigs.CLIENT_CONFIGS;
import static com.selladex.config.ClientConfigs.LLDP_CONFIGS;

public class NetworkMonitorMain {
	private static final SelladexLogger log = SelladexLogManager.getLogger(NetworkMonitorMain.class);
	private static Timer timer;
	/**
	 * Guards startMonitoring and stopMonitoring so that repeated calls to either one do nothing.
	 */
	private static boolean monitorRunning = false;
	private static NetworkWatcherTask networkWatcherTask;
	private static AppTrayIcon appTrayIcon;

	public static void main(String[] args) {

		// Runs first, so a second launch exits before it creates a tray icon or touches the
		// properties file.
		avoidRunningDuplicateApp();

		// OS_NAME is an enum constant, so comparing with == is exact; the name property is set
		// before the tray icon is created.
		if (OS.MACOSX == AppProps.OS_NAME) {
			System.setProperty("apple.awt.application.name", "MyE911");
		}

		appTrayIcon = AppTrayIcon.getInstance();

		// An IOException here is only reported in a pop-up, and startup continues, so monitoring
		// still starts.
		try {
			PropertiesService.getInstance().setupProperties(args);
		} catch (IOException e) {
			log.debug("Couldn't create token for user" + e);
			appTrayIcon.systemMessagePopUp("MyE911 failed to start", "Unable to locate server credentials on your computer", TrayIcon.MessageType.ERROR);
		}

		switch (AppProps.OS_NAME) {
		case WINDOWS:
			// The constructor itself is the thread body, so the listener's work happens inside new
			// WindowsEventsListener() on its own thread.
			new Thread(WindowsEventsListener::new).start();
			LLDP_CONFIGS.checkLldpStatus();
			break;
		case MACOSX:
			try {
				// Throwable is caught, so a failure in the desktop support library, including
				// linkage errors, only disables event handling and does not stop startup.
				DesktopSupport.getSupport().addAppEventListener(new MacEventListener());
			} catch (Throwable t) {
				log.info("Could not start system event listener", t);
			}
			// When no API address is stored, the settings dialog opens so the user can enter one.
			if(StringUtils.isBlank(PropertiesService.getInstance().getProperty(AppProps.API)))
				appTrayIcon.showSettingsDialog();

			// Runs on every macOS start.
			addLoginItem();
			break;
		default:
			log.info("No event listener support for this OS available");
		}

		log.trace("Starting app with args: "
				+ "--lldp " + LLDP_CONFIGS.isLldpEnabled()
				+ " --lldp-timeout " + LLDP_CONFIGS.getLldpListenerTimeout()
				+ " --freq " + CLIENT_CONFIGS.getMonitorFrequency()
				+ " --api " + ClientConfigs.URL_PATHS.getCirrusDefaultUrl()
				+ " --debug " + CLIENT_CONFIGS.isDebugMode());

		startMonitoring();

	}

	public static void startMonitoring() {
		if (!monitorRunning) {
			log.trace("Starting to monitor network environment changes, " + new Date());
			monitorRunning = true;
			timer = new Timer();
			networkWatcherTask = new NetworkWatcherTask();
			// A delay of 0 runs the first check at once, and the period is the configured
			// frequency converted from seconds to milliseconds, e.g. 30 becomes 30000 ms. The
			// frequency is read only here, so a changed value takes effect on the next start.
			timer.schedule(networkWatcherTask, 0, TimeUnit.SECONDS.toMillis(CLIENT_CONFIGS.getMonitorFrequency()));
		}
	}

	public static void stopMonitoring() {
		if (monitorRunning) {
			log.trace("Stopping to monitor network environment changes, " + new Date());
			monitorRunning = false;
			// The task's discovery is stopped before the Timer is cancelled; cancel lets a running
			// execution finish but schedules no more.
			networkWatcherTask.stopNetDisco();
			timer.cancel();
		}
	}

	private static void avoidRunningDuplicateApp() {
		String appId = "NetworkMonitorAppLock";

		boolean alreadyRunning;
		try {
			// The callback runs in this instance when a later launch sends a message for the same
			// lock id, and it shows the already-running pop-up.
			JUnique.acquireLock(appId, message -> {
				appTrayIcon.systemMessagePopUp(UserMessages.TrayIconPopupMessages.APP_ALREADY_RUNNING_MESSAGE);
				return null;
			});
			alreadyRunning = false;
		} catch (AlreadyLockedException e) {
			alreadyRunning = true;
		}
		if (alreadyRunning) {
			// Notifies the instance that holds the lock, whose callback shows the pop-up without
			// reading the message text.
			JUnique.sendMessage(appId, "Some_Message");
			System.exit(0);
		}
	}

	public static void triggerNetDisco() {
		// Ignored while monitoring is stopped.
		if (monitorRunning) networkWatcherTask.triggerNetDisco();
	}

	public static boolean isNetworkDiscoveryInProgress() {
		return networkWatcherTask.isNetworkDiscoveryInProgress();
	}

	private static void addLoginItem() {
		try {
			String param = "tell application \"System Events\" to make login item at end " +
					"with properties {path: \"/Applications/MyE911.app\", hidden: false}";
			log.info("Adding app to Login Items");
			// The array form of exec passes the script as one argument with no shell parsing. The
			// process is not waited on, so only a failure to launch osascript is logged.
			Runtime.getRuntime().exec(new String[] {"osascript", "-e", param});
		} catch (IOException e) {
			log.error("Failed to add app to Login Items", e);
		}

	}

}
