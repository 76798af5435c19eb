/*
 * Builds the tray icon's AWT popup menu in one of three layouts (start-up, registration, standard)
 * and opens the dialogs behind its items. The items and dialog managers are created once and
 * reused across layouts. The standard and registration setters build a fresh PopupMenu and attach
 * it to the tray icon only when menuType shows the layout changing. AppTrayIcon constructs this
 * class and must already hold its TrayIcon so the initial empty menu can be attached.
 */
package com.selladex.tray.icon;

import com.selladex.config.ClientConfigs;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.dialogs.AboutDialogManager;
import com.selladex.tray.icon.dialogs.ExitDialogManager;
import com.selladex.tray.icon.dialogs.RegistrationDialogManager;
import com.selladex.tray.icon.dialogs.SettingsDialogManager;
import com.selladex.tray.icon.dialogs.SnoozeDialogManager;

import java.awt.MenuItem;
import java.awt.PopupMenu;

public class MenuManager {

    private SelladexLogger log = SelladexLogManager.getLogger(MenuManager.class);

    private PopupMenu menu = new PopupMenu();

    /**
     * Prefixed to every label, so items added through addMenuItem need the same prefix to match
     * existing labels.
     */
    private final String MENU_ITEMS_OFFSET = "    ";

    private final MenuItem openItem         =   new MenuItem(MENU_ITEMS_OFFSET+"Open");
    private final MenuItem snoozeItem       =   new MenuItem(MENU_ITEMS_OFFSET+"Snooze");
    private final MenuItem settingsItem     =   new MenuItem(MENU_ITEMS_OFFSET+"Settings");
    private final MenuItem aboutItem        =   new MenuItem(MENU_ITEMS_OFFSET+"About");
    private final MenuItem exitItem         =   new MenuItem(MENU_ITEMS_OFFSET+"Exit");
    private final MenuItem registrationItem =   new MenuItem(MENU_ITEMS_OFFSET+"Register");

    private AppTrayIcon appTrayIcon;

    private ExitDialogManager exitDialogManager = new ExitDialogManager();
    private AboutDialogManager aboutDialogManager = new AboutDialogManager(this);
    private SnoozeDialogManager snoozeDialogManager = new SnoozeDialogManager(this);
    private SettingsDialogManager settingsDialogManager = new SettingsDialogManager(this);
    private RegistrationDialogManager registrationDialogManager = new RegistrationDialogManager(this);

    /**
     * Starts null, so the first call of any layout setter always runs.
     */
    private MenuType menuType;

    protected enum MenuType{
        START_UP,
        REGISTRATION,
        STANDARD
    }

    protected MenuManager(AppTrayIcon appTrayIcon) {
        settingsItem.addActionListener(e -> settingsDialogManager.showDialog());
        aboutItem.addActionListener(e -> aboutDialogManager.showDialog());
        exitItem.addActionListener(e -> exitDialogManager.showDialog());
        // The lambda reads this.appTrayIcon when clicked, not now, so the assignment below is in
        // place before any click can happen.
        openItem.addActionListener(e ->
                this.appTrayIcon.openAuthorizedUIPage(ClientConfigs.URL_PATHS.MYE911_UI_LOCATION_INPUT_URL));
        snoozeItem.addActionListener(e -> snoozeDialogManager.showDialog());
        registrationItem.addActionListener(e -> registrationDialogManager.showDialog());

        this.appTrayIcon = appTrayIcon;
        // Attaches the initially empty menu that setStartUpMenu later fills in place.
        this.appTrayIcon.getTrayIcon().setPopupMenu(menu);
    }

    public void setStandardMenu(){
        if(menuType != MenuType.STANDARD) {
            log.info("Setting standard menu");
            // Empties the old menu before replacing it, so the shared items are released from it
            // before being added to the new one.
            menu.removeAll();
            menu = new PopupMenu();
            menu.add(openItem);
            menu.add(snoozeItem);
            menu.add(settingsItem);
            menu.add(aboutItem);
            menu.addSeparator();
            menu.add(exitItem);
            appTrayIcon.getTrayIcon().setPopupMenu(menu);
            menuType = MenuType.STANDARD;
        }
    }

    public void setRegistrationMenu(){
        if(menuType != MenuType.REGISTRATION){
            log.info("Setting registration menu");
            menu.removeAll();
            menu = new PopupMenu();
            menu.add(registrationItem);
            menu.add(aboutItem);
            menu.addSeparator();
            menu.add(exitItem);
            appTrayIcon.getTrayIcon().setPopupMenu(menu);
            menuType = MenuType.REGISTRATION;
        }
    }

    /**
     * Unlike the other setters, this one adds to the current menu without clearing it or calling
     * setPopupMenu. It relies on the menu the constructor already attached.
     */
    public void setStartUpMenu(){
        if(menuType != MenuType.START_UP){
            menu.add(settingsItem);
            menu.add(aboutItem);
            menu.addSeparator();
            menu.add(exitItem);
            menuType = MenuType.START_UP;
        }
    }

    public AppTrayIcon getAppTrayIcon() {
        return appTrayIcon;
    }

    public void openSettingsDialog() {
        settingsDialogManager.showDialog();
    }

    public void openRegistrationDialog() {
        registrationDialogManager.showDialog();
    }

    /**
     * The position must index an existing item, because getItem is read before inserting. An item
     * whose label matches the one at that position replaces it, and otherwise it is inserted
     * there. For [Settings, About, -, Exit], "    About" at 1 replaces About, while "    Help" at
     * 1 gives [Settings, Help, About, -, Exit].
     */
    public void addMenuItem(MenuItem menuItem, int position){
        if (null == menuItem) return;
        log.info("Adding item: "+menuItem.getLabel()+" to menu");
        if(menu.getItem(position).getLabel().equals(menuItem.getLabel())){
            menu.remove(position);
        }
        menu.insert(menuItem, position);
    }
}
