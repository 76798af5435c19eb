/*
 * Creates and runs the single tray icon: it builds the icon and popup menu, shows notifications,
 * opens browser pages and switches the icon image between busy, regular and snoozed. The eager
 * static instance builds the icon when the class loads, and MenuManager then attaches its menus to
 * that icon. Notifications come in two groups. The systemMessagePopUp variants are suppressed
 * while snoozed, while the Always variants are not, and both end in one OS switch. Long-running
 * actions bracket themselves with processingIcon and regularIcon, which share a counter list, so
 * the loading image stays until each processingIcon call has been matched by a regularIcon call.
 */
package com.selladex.tray.icon;

import com.selladex.NetworkMonitorMain;
import com.selladex.auth.PropertiesService;
import com.selladex.config.AppProps;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.config.UserMessages.TrayIconPopupMessages;
import com.selladex.connection.AuthConnection;
import com.selladex.connection.LocationConnection;
import com.selladex.exceptions.UnauthorizedServiceException;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.service.VersionUpdateService;
import com.selladex.util.OS;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import static com.selladex.config.UserMessages.TrayIconPopupMessages.CONNECTION_ISSUE_MESSAGE;
import static com.selladex.config.UserMessages.TrayIconPopupMessages.NET_DISCO_IN_PROGRESS;
import static com.selladex.config.UserMessages.TrayIconPopupMessages.USER_UNAUTHORISED_MESSAGE;

public class AppTrayIcon {

    private SelladexLogger log = SelladexLogManager.getLogger(AppTrayIcon.class);

    private PropertiesService propertiesService = PropertiesService.getInstance();

    private TrayIconGui trayIconGui = TrayIconGui.getInstance();

    /**
     * Declared before menuManager because instance fields initialize in textual order, and the
     * MenuManager constructor calls getTrayIcon() to attach its menu.
     */
    private TrayIcon trayIcon = new TrayIcon(trayIconGui.LOGO_IMAGE_REG, TrayIconGui.MYE911_TOOLTIP);

    private static AppTrayIcon instance = new AppTrayIcon();

    private SystemTray tray;

    /**
     * Used only as a counter of in-progress operations; its size matters, not the Boolean values.
     * It is synchronized because operations start and finish on different threads.
     */
    private List<Boolean> processing = Collections.synchronizedList(new ArrayList<>());

    private VersionUpdateService versionUpdateService = VersionUpdateService.getInstance();

    /**
     * Must be initialized before the constructor body runs, since createTrayIcon calls
     * setStartUpMenu on it.
     */
    private MenuManager menuManager = new MenuManager(this);

    private boolean snoozed = false;

    public static AppTrayIcon getInstance(){
        return instance;
    }

    private AppTrayIcon(){
        createTrayIcon();
    }

    private void createTrayIcon(){
        this.tray = SystemTray.getSystemTray();
        trayIcon.setImageAutoSize(true);
        this.menuManager.setStartUpMenu();

        // On left mouse clicks on Windows and right mouse clicks on 
        // MacOS, show the connection status/location
        // Different OS's mapped the different mouse buttons for opening menu
        trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Windows opens the popup menu with the right button and macOS with the left, so
                // status is bound to the other button on each OS.
                if( (OS.WINDOWS == AppProps.OS_NAME && SwingUtilities.isLeftMouseButton(e)) ||
                    (OS.MACOSX == AppProps.OS_NAME && SwingUtilities.isRightMouseButton(e)) ) {
                    showStatus();
                }
            }
        });

        // If adding fails, the error is only logged and no icon appears. The object stays usable,
        // so later calls still run against an icon that isn't in the tray.
        try {
            tray.add(trayIcon);
        }catch (AWTException e){
            log.error("Failed to create tray icon, Error: "+e);
        }
    }

    public void systemMessagePopUp(String header, String message) {
        systemMessagePopUp(header, message, TrayIcon.MessageType.INFO);
    }

    public void systemMessagePopUp(String header, String message, TrayIcon.MessageType type){
        if (isNotSnoozed()){
            systemMessageAlwaysPopUp(header, message, type);
        }
    }

    /**
     * Ignores the snooze state. Windows uses the AWT balloon, macOS runs an AppleScript
     * notification, and any other OS only logs a warning.
     */
    public void systemMessageAlwaysPopUp(String header, String message, TrayIcon.MessageType type){
        switch (AppProps.OS_NAME){
            case WINDOWS:
                trayIcon.displayMessage(header, message, type);
                break;
            case MACOSX:
                // Backslashes are escaped before quotes so the backslashes added for quotes aren't
                // doubled again. This keeps the text inside the AppleScript string literal. The
                // header's first line becomes the title and its second the subtitle, so for
                // "A\nB\nC" the title is A, the subtitle is B, and C is dropped.
                String[] parts = header.replace("\\", "\\\\").replace("\"", "\\\"").split("\n");
                // Newlines in the body become ": " before escaping, so "Lost\nRetrying" shows as
                // "Lost: Retrying".
                message = message.replace("\n", ": ").replace("\\", "\\\\").replace("\"", "\\\"");
                String msgParam = String.format("display notification \"%s\" with title \"%s\"", message, parts[0]);
                if(parts.length > 1) {
                    msgParam += String.format(" subtitle \"%s\"", parts[1]);
                }
                try {
                    // Passing an argument array avoids any shell parsing. The started process is
                    // not waited on, so only a failure to launch osascript is caught.
                    Runtime.getRuntime().exec( new String[] { "osascript", "-e", msgParam } );
                }catch(IOException e) {
                    log.error("Failed to show system notification", e);
                }

                break;
            default:
                log.warn("Notifications not supported on this OS");
        }
    }

    public void systemMessageAlwaysPopUp(TrayIconPopupMessages popup){
        systemMessageAlwaysPopUp(popup.getHeader(),
                popup.getMessage(),
                popup.getMessageType());
    }

    public void systemMessagePopUp(UserMessages.TrayIconPopupMessages popup){
        systemMessagePopUp(popup.getHeader(),
                popup.getMessage(),
                popup.getMessageType());
    }

    // always show message even when the Icon is snoozed
    public void systemMessageAlwaysPopUpWithParams(UserMessages.TrayIconPopupMessages popup, final Object... args) {
        systemMessageAlwaysPopUp(popup.getHeader(),
                TrayIconPopupMessages.popupMessageWithArgs(popup, args),
                popup.getMessageType());
    }

    // shows message depending on whether Icon is snoozed or not
    public void systemMessagePopUpWithParams(UserMessages.TrayIconPopupMessages popup, final Object... args) {
        systemMessagePopUp(popup.getHeader(),
                TrayIconPopupMessages.popupMessageWithArgs(popup, args),
                popup.getMessageType());
    }

    public void showSettingsDialog() {
        menuManager.openSettingsDialog();
    }

    /**
     * While network discovery is running, this only shows a notice. Otherwise it sets the busy
     * image and sends the location request on a new thread, so the mouse event thread isn't
     * blocked by the network call.
     */
    private void showStatus(){
        if(NetworkMonitorMain.isNetworkDiscoveryInProgress()){
            systemMessageAlwaysPopUp(NET_DISCO_IN_PROGRESS);
        }else{
            processingIcon();
            new Thread(() -> new LocationConnection().sendCurrentLocationRequest()).start();
        }
    }

    public void openUIPage(String url) throws Exception{
        if (isNotSnoozed()) {
            openPage(url);
        }
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed url, and this method propagates it
     * along with any browse failure.
     */
    public void openPage(String url) throws Exception{
        Desktop.getDesktop().browse(URI.create(url));
    }

    public void openAuthorizedUIPageWithSnoozeCheck(String url) {
        if (isNotSnoozed()) {
            openAuthorizedUIPage(url);
        }
    }

    public void openRegistrationDialogWithSnoozeCheck() {
        if (isNotSnoozed()) {
            openRegistrationDialog();
        }
    }

    public void openRegistrationDialog() {
        menuManager.openRegistrationDialog();
    }

    /**
     * Builds the page address from the UI domain plus the url with the stored token, a freshly
     * fetched exchange token and the new-version status. An unauthorized error shows the
     * unauthorized notice even when snoozed and opens registration instead. Any other Exception
     * shows the connection notice. Either way, regularIcon then balances the processingIcon call
     * at the top.
     */
    public void openAuthorizedUIPage(String url){
        processingIcon();
        try {
            String exchToken = AuthConnection.getInstance().getExchangeToken();
            openPage(ClientConfigs.URL_PATHS.getCirrusMye911UiDomain() +
                    ClientConfigs.URL_PATHS.buildUrlWithParams(url,
                    propertiesService.getToken().toString(),
                    exchToken,
                    versionUpdateService.getNewVersionStatus()
            ));
        }catch (UnauthorizedServiceException use){
            log.error("Unable to open browser at desired url: '"+url+
                    "', User is not authorised. Will try to open registration page instead. Error: "+use);

            systemMessageAlwaysPopUp(USER_UNAUTHORISED_MESSAGE);
            menuManager.openRegistrationDialog();
        }catch (Exception ex){
            log.error("Unable to open browser at desired url: '"+url+"', Error: "+ex);
            systemMessageAlwaysPopUp(CONNECTION_ISSUE_MESSAGE);
        }
        regularIcon();
    }

    public void connectionIssueMessage(){
        systemMessagePopUp(CONNECTION_ISSUE_MESSAGE);
    }

    /**
     * Only the first of several overlapping calls swaps the image. Windows gets the animated GIF
     * and every other OS the PNG. Two calls leave a count of 2, and the image returns only after
     * two regularIcon calls.
     */
    public void processingIcon(){
        if (processing.isEmpty()){
            if(OS.WINDOWS == AppProps.OS_NAME) {
                trayIcon.setImage(trayIconGui.LOGO_IMAGE_LOADING);
            }else{
                trayIcon.setImage(trayIconGui.LOGO_IMAGE_LOADING_MAC);
            }
        }
        processing.add(true);
    }

    public void regularIcon(){
        // Extra calls on an empty count leave it at zero and just reapply the resting image.
        if(!processing.isEmpty()){
            processing.remove(0);
        }
        if(processing.isEmpty()){
            // The resting image follows the current snooze state, so finishing work while snoozed
            // restores the snoozed image.
            trayIcon.setImage(isSnoozed() ? trayIconGui.LOGO_IMAGE_SNOOZED : trayIconGui.LOGO_IMAGE_REG);
        }
    }

    protected TrayIcon getTrayIcon(){
        return trayIcon;
    }

    /**
     * The image changes at once, even over a busy image. The next regularIcon that empties the
     * count sets it again from the flag.
     */
    public void setSnoozed(boolean snoozed) {
        trayIcon.setImage(snoozed ? trayIconGui.LOGO_IMAGE_SNOOZED : trayIconGui.LOGO_IMAGE_REG);
        trayIcon.setToolTip(snoozed ? TrayIconGui.MYE911_TOOLTIP_SNOOZED : TrayIconGui.MYE911_TOOLTIP);
        this.snoozed = snoozed;
    }

    public boolean isSnoozed() {
        return snoozed;
    }

    public boolean isNotSnoozed() {
        return !isSnoozed();
    }

    public MenuManager getMenu() {
        return menuManager;
    }
}
