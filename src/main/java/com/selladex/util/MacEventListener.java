/*
 * Pauses and resumes network monitoring around desktop power and session events. Screen sleep,
 * system sleep and session deactivation each log the event and call
 * NetworkMonitorMain.stopMonitoring. The matching wake and activation events call startMonitoring.
 */
package com.selladex.util;

import com.selladex.NetworkMonitorMain;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.util.EventObject;

import org.madlonkay.desktopsupport.ScreenSleepListener;
import org.madlonkay.desktopsupport.SystemSleepListener;
import org.madlonkay.desktopsupport.UserSessionEvent;
import org.madlonkay.desktopsupport.UserSessionListener;

/**
 * Holds no state besides the logger; each handler is one log line plus one static call.
 */
public class MacEventListener
implements ScreenSleepListener, UserSessionListener, SystemSleepListener
{
	private static final SelladexLogger log = SelladexLogManager.getLogger(MacEventListener.class);

	@Override
	public void screenAboutToSleep(EventObject event)
	{
		log.info("Stopping monitoring: " + event);
		// Stop and start calls come in pairs, so monitoring resumes only when the matching wake or
		// activation event arrives.
		NetworkMonitorMain.stopMonitoring();
	}

	@Override
	public void screenAwoke(EventObject event)
	{
		log.info("Starting monitoring: " + event);
		NetworkMonitorMain.startMonitoring();
	}

	@Override
	public void userSessionDeactivated(UserSessionEvent event)
	{
		log.info("Stopping monitoring: " + event);
		NetworkMonitorMain.stopMonitoring();
	}

	@Override
	public void userSessionActivated(UserSessionEvent event)
	{
		log.info("Starting monitoring: " + event);
		NetworkMonitorMain.startMonitoring();
	}

	@Override
	public void systemAboutToSleep(EventObject event)
	{
		log.info("Stopping monitoring: " + event);
		NetworkMonitorMain.stopMonitoring();
	}

	@Override
	public void systemAwoke(EventObject event)
	{
		log.info("Starting monitoring: " + event);
		NetworkMonitorMain.startMonitoring();
	}

}
