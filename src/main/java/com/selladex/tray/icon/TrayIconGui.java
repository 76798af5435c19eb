/*
 * Holds the resource paths, tooltip texts and images that the tray icon switches between, shared
 * through one eagerly created instance. The image fields are instance fields, so they are created
 * once, when the static instance is built at class load. Paths start with "/" so getResource
 * resolves them from the classpath root rather than from this package.
 */
package com.selladex.tray.icon;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TrayIconGui {

    private static TrayIconGui instance = new TrayIconGui();
    
    private TrayIconGui() {}
    public static TrayIconGui getInstance(){
        return instance;
    }

    // Icons

    // Desktop
    public static final String DESKTOP_ICON_PNG_PATH = "/images/logo.png";
    // Tray icon
    public static final String TRAY_ICON_PNG_PATH = "/images/tray.png";
    public static final String TRAY_ICON_SNOOZED_PNG_PATH = "/images/tray-snoozed.png";
    // For loading/in progress
    public static final String LOADING_ANIME_GIF_PATH = "/images/loading.gif";
    public static final String LOADING_ANIME_PNG_PATH = "/images/loading.png";

    // Tooltips
    public static final String MYE911_TOOLTIP = "MyE911";
    /**
     * Shown as the tooltip while snoozed, set by AppTrayIcon.setSnoozed.
     */
    public static final String MYE911_TOOLTIP_SNOOZED = MYE911_TOOLTIP + " SnooZzzzzzed";

    // Images
    public final Image LOGO_IMAGE_REG =
            Toolkit.getDefaultToolkit().createImage(this.getClass().getResource(TRAY_ICON_PNG_PATH));
    public final Image LOGO_IMAGE_SNOOZED =
            Toolkit.getDefaultToolkit().createImage(this.getClass().getResource(TRAY_ICON_SNOOZED_PNG_PATH));

    /**
     * AppTrayIcon shows this GIF as the busy image on Windows and the PNG below on every other OS.
     */
    public final Image LOGO_IMAGE_LOADING =
            Toolkit.getDefaultToolkit().createImage(this.getClass().getResource(LOADING_ANIME_GIF_PATH));
    public final Image LOGO_IMAGE_LOADING_MAC =
            Toolkit.getDefaultToolkit().createImage(this.getClass().getResource(LOADING_ANIME_PNG_PATH));

    /**
     * Built as a Swing Icon rather than an AWT Image, from the desktop logo instead of the tray
     * artwork.
     */
    public final Icon MYE911_ICON = new ImageIcon(this.getClass().getResource(DESKTOP_ICON_PNG_PATH));

}
