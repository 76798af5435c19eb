/*
 * Polls the machine's IP/MAC interfaces and Wi-Fi BSSIDs on each timer run and compares them with
 * the last saved snapshot. A detected change opens a dwelling window of getDwellingTime seconds;
 * each further change restarts it. When the window expires, current state is compared with the
 * baseline taken before the window opened, and only a real difference starts a worker thread. That
 * worker builds a location request from the saved devices, BSSIDs, optional LLDP neighbours and
 * the WLAN environment, and sends it. A threshold timer of getDwellingThresholdTime minutes,
 * started once per window sequence, cancels a window that keeps restarting and shows an
 * unstable-connection popup. The saved snapshots and running flags are shared between the timer
 * thread, both scheduler threads and the workers.
 */
package com.selladex.util;

import com.selladex.auth.PropertiesService;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.connection.LocationConnection;
import com.selladex.data.net.disco.request.LldpTO;
import com.selladex.data.net.disco.request.NetMonitorLocationRequestTO;
import com.selladex.data.net.disco.request.NetworkInterfaceTO;
import com.selladex.data.net.disco.request.SsidTO;
import com.selladex.lldp.LLDP;
import com.selladex.lldp.LldpListener;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.AppTrayIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.util.LinkLayerAddress;

/**
 * Each run is one poll; the dwelling timers, baselines and saved snapshots carry state from one
 * poll to the next.
 */
public class NetworkWatcherTask extends TimerTask {
    private final SelladexLogger log = SelladexLogManager.getLogger(NetworkWatcherTask.class);
    private LocationConnection locationConnection = new LocationConnection();
    /**
     * Holds workers started by handleNetworkChanges until each removes itself; while it is
     * non-empty, discovery counts as in progress.
     */
    private List<Thread> networkChangesProcessingThreads = Collections.synchronizedList(new ArrayList<>());
    /**
     * The newest worker's flag, cleared by stopRequestProcessing so a superseded worker skips its
     * send. Each worker gets a flag of its own.
     */
    private AtomicBoolean sendLocationRequest = new AtomicBoolean(true);
    private AppTrayIcon trayIcon = AppTrayIcon.getInstance();
    private PropertiesService propertiesService = PropertiesService.getInstance();

    /**
     * Last seen interface list, replaced in place on change; it is both the comparison reference
     * for polls and the source of the request's devices.
     */
    private final List<NetworkInterfaceTO> networkDevices = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps an interface MAC to the BSSID it is associated with; getBssid hands out this same map.
     */
    private final Map<MacAddress, String> bssid = Collections.synchronizedMap(new HashMap<>());

    private ScheduledExecutorService dwellingScheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledExecutorService dwellingThresholdScheduler = Executors.newSingleThreadScheduledExecutor();
    
    /**
     * While the first flag is true, the monitor methods stop refreshing the baselines below.
     */
    private boolean isDwellingSchedulerRunning = false;
    private boolean isDwellingThresholdSchedulerRunning = false;

    /**
     * Stays null until the first poll; Objects.equals in networkInterfacesChanged tolerates that.
     */
    private List<NetworkInterfaceTO> initialNetworkDevices;

    private Map<MacAddress, String> initialBssid = new HashMap<>();

    private RSNetworkInterface rsNetworkInterface = new RSNetworkInterface();

    @Override
    public void run() {
       monitor();
    }

    /**
     * Both monitors are called before the result is tested, because each one also saves its own
     * new snapshot.
     */
    private void monitor() {
        log.info("Monitoring for network environment changes");
        boolean ipMacChanged = monitorIpMacDevices();
        boolean bssidChanged = monitorBssid();

        if(ipMacChanged || bssidChanged) {
            log.debug("Network change detected");
            startDwellingScheduler();
        }
    }

    public boolean monitorIpMacDevices(){

        List<NetworkInterfaceTO> ipToMacDevices = rsNetworkInterface.getValidIpMacDevices();

        // The baseline is taken at every poll outside a dwelling window, so it is current when a
        // window opens for either kind of change. Changes inside the window keep it.
        if (!isDwellingSchedulerRunning) {
            // A copy is needed because saveNetworkInterfaces clears and refills networkDevices in
            // place, which would change a shared reference too.
            initialNetworkDevices = networkDevices == null ? new ArrayList<>() : new ArrayList<>(networkDevices);
        }

        // List equality is element by element in order, so the same devices reported in a
        // different order also count as a change.
        if (networkInterfacesChanged(networkDevices, ipToMacDevices)) {
            log.info("Network Interfaces change detected:");
            log.debug("Current Network Interfaces: " + ipToMacDevices + " | Saved Network Interfaces: " + networkDevices);

            // Saving right away means the next poll compares against this state, so a single
            // change is reported once.
            saveNetworkInterfaces(ipToMacDevices);

            return true;
        }

        return false;
    }

    private boolean bssidChanged(Map<MacAddress, String> savedBssid, Map<MacAddress, String> currentBssid) {
        // Map equality ignores entry order, so only different MAC/BSSID pairs count.
        return !Objects.equals(savedBssid, currentBssid);
    }

    protected boolean networkInterfacesChanged(List<NetworkInterfaceTO> savedIntfcs, List<NetworkInterfaceTO> currentIntfcs) {
        return  !Objects.equals(savedIntfcs, currentIntfcs);
    }

    /**
     * Replacing contents in place keeps the final list's identity, so holders of the reference see
     * the update.
     */
    private synchronized void saveNetworkInterfaces(List<NetworkInterfaceTO> interfaces) {
        networkDevices.clear();
        networkDevices.addAll(interfaces);
    }

    private synchronized void saveBssids(Map<MacAddress, String> bssids) {
        bssid.clear();
        bssid.putAll(bssids);
    }

    public boolean monitorBssid() {

        Map<MacAddress, String> currentBssid = rsNetworkInterface.getCurrentBSSID();

        if (!isDwellingSchedulerRunning) {
            // Same baseline rule as the device list: refreshed only while no dwelling window is
            // open.
            initialBssid = bssid == null ? new HashMap<>() : new HashMap<>(bssid);
        }

        if (bssidChanged(bssid, currentBssid)) {
            log.info("BSSID change detected:");
            log.debug("Current BSSID: " + currentBssid.values() + " | Saved BSSID: " + bssid.values());

            saveBssids(currentBssid);

            return true;
        }

        return false;
    }

    public void handleNetworkChanges() {
        trayIcon.processingIcon();
        log.info("Network environment has been changed");
        log.debug("Attempting network discovery");

        stopRequestProcessing();
        // Each worker captures its own flag in send, so a later stopRequestProcessing clears only
        // the newest worker's flag.
        AtomicBoolean send = sendLocationRequest = new AtomicBoolean(true);

        Thread t = new Thread(() -> {
            NetMonitorLocationRequestTO locationRequest = setRequestParams();

            // The flag is checked after the request is built, since LLDP capture can take a while
            // and a newer change may supersede this worker meanwhile.
            if (send.get()) {
                log.info("Sending location request");
                locationConnection.sendNetDiscoRequest(locationRequest);
            }

            // The thread deregisters itself; a newer worker has a flag of its own.
            networkChangesProcessingThreads.remove(Thread.currentThread());
        });

        // The worker is added before it starts, so its self-removal can never run before the add,
        // and isNetworkDiscoveryInProgress sees it at once.
        networkChangesProcessingThreads.add(t);
        t.start();
    }

    public NetMonitorLocationRequestTO setRequestParams() {

        log.info("Setting up Location Request parameters");

        List<NetworkInterfaceTO> networkDevicesCopy = new ArrayList<>();
        // The copies carry only name, IP and MAC lists; BSSID and LLDP data are then set on the
        // copies, leaving the saved entries that polls compare against untouched.
        networkDevices.forEach(nd -> networkDevicesCopy.add(new NetworkInterfaceTO(nd.getName(), nd.getIpList(), nd.getMacList(), null, null)));
        NetMonitorLocationRequestTO locationRequest = new NetMonitorLocationRequestTO();
        locationRequest.setDeviceId(propertiesService.getToken());
        bssid.entrySet().forEach(entry -> {
            // A BSSID entry whose MAC matches no copied device is dropped from the request.
            NetworkInterfaceTO dev = rsNetworkInterface.findDeviceByMac(networkDevicesCopy, entry.getKey().toString());
            if (dev != null) {
                dev.setBssid(entry.getValue());
            }
        });

        if(ClientConfigs.LLDP_CONFIGS.isLldpEnabled()) {
            setLldp(networkDevicesCopy);
        } else {
            log.info("LLDP disabled, skipping");
        }

        List<SsidTO> ssids = rsNetworkInterface.getWlanEnvironment();
        locationRequest.setSsidList(ssids);
        locationRequest.setDevice(networkDevicesCopy);
        return locationRequest;
    }

    private void setLldp(List<NetworkInterfaceTO> networkDevicesCopy) {

        // Interfaces are chosen from the saved list, while results are written onto the copies by
        // matching MAC.
        List<PcapNetworkInterface> validInterfaces = rsNetworkInterface.getValidLldpInterfaces(networkDevices);

        int numberOfInterfaces = validInterfaces.size();
        if(numberOfInterfaces > 0) {
            log.info("Starting to process LLDPs");
            ClientConfigs.LLDP_CONFIGS.setLldpDriverRunning(true);

            if(ClientConfigs.CLIENT_CONFIGS.isDebugMode()){
                trayIcon.systemMessagePopUp(UserMessages.TrayIconPopupMessages.LOCATION_CHANGE_DETECTED_MESSAGE);
            }

            // One thread per interface runs the captures in parallel; the loop below then waits on
            // each future in turn.
            ExecutorService executor = Executors.newFixedThreadPool(numberOfInterfaces);
            Map<PcapNetworkInterface, Future<Set<LLDP>>> futures = new HashMap<>(numberOfInterfaces);
            validInterfaces.forEach(intf -> futures.put(intf, executor.submit(() -> LldpListener.getLLDPs(intf))));

            futures.entrySet().forEach(entry -> {

                try {
                    // The first link-layer address is the interface MAC; an interface without one
                    // is skipped here and its capture result is not read.
                    List<LinkLayerAddress> las = entry.getKey().getLinkLayerAddresses();

                    if(las == null || las.isEmpty() || las.get(0) == null) {
                        return;
                    }

                    MacAddress pcapNetworkInterfaceMac = MacAddress.getByBytes(las.get(0).getAddress());
                    NetworkInterfaceTO lldpDevice = rsNetworkInterface.findDeviceByMac(networkDevicesCopy, pcapNetworkInterfaceMac.getAddressString());

                    if(lldpDevice != null) {
                        // get blocks until that interface's capture ends; chassis and port IDs go
                        // in as Base64, and equal pairs collapse in the set.
                        lldpDevice.setLldpSet(entry.getValue().get().stream()
                                .map(lldp -> new LldpTO(lldp.getChassisIdBase64(), lldp.getPortIdBase64()))
                                .collect(Collectors.toSet()));
                    }

                } catch (InterruptedException | ExecutionException e) {
                    // A failed or interrupted capture only leaves that device without an LLDP set;
                    // the remaining interfaces are still processed.
                    log.debug("ERROR " + e);
                }
            });

            // shutdown accepts no new tasks but lets unfinished captures run to completion.
            executor.shutdown();
        } else {
            // With zero usable interfaces the driver is marked not running and the request is sent
            // without LLDP data.
            ClientConfigs.LLDP_CONFIGS.setLldpDriverRunning(false);
            log.warn("Can't process LLDPs, native pcap driver (e.g. WinPcap or NPcap) might not be running");
        }
    }

    public void triggerNetDisco(){
        log.info("Triggering Network Discovery");
        stopNetDisco();

        // Emptying both snapshots makes the next poll differ from any non-empty current state, so
        // a fresh window and request follow.
        saveNetworkInterfaces(new ArrayList<>());
        saveBssids(new HashMap<>());
    }

    public  void stopRequestProcessing() {
        // The flag is cleared and the listener stopped only when a worker exists; the icon is
        // reset either way.
        if(isNetworkDiscoveryInProgress()) {
            // A worker already past its send.get() check still sends.
            sendLocationRequest.set(false);
            log.info("Previous network changes processing interrupted");
            LldpListener.stopListener();
        }
        trayIcon.regularIcon();
    }

    public void stopNetDisco() {
        // Pending windows are cancelled first, so none can expire and start a new worker after the
        // current one is stopped.
        stopDwellingSchedulers();
        stopRequestProcessing();
    }

    public boolean isNetworkDiscoveryInProgress() {
        // Stays true until every started worker has finished its run and removed itself.
        return CollectionUtils.isNotEmpty(networkChangesProcessingThreads);
    }

    public RSNetworkInterface getRsNetworkInterface() {
        return rsNetworkInterface;
    }

    public void setRsNetworkInterface(RSNetworkInterface rsNetworkInterface) {
        this.rsNetworkInterface = rsNetworkInterface;
    }

    /**
     * Returns the live synchronized map, not a copy.
     */
    public Map<MacAddress, String> getBssid() {
        return bssid;
    }

    public void setBssid(Map<MacAddress, String> bssid) {
        // Copies the given entries into the existing map rather than replacing the field.
        saveBssids(bssid);
    }

    /**
     * Example: dwelling time 10 s and threshold 2 min; a change every 5 s keeps restarting the 10
     * s window until the 2-minute timer cancels it.
     */
    private void startDwellingScheduler() {
        log.debug("Starting dwelling scheduler");

        // Any in-flight worker reported a state that is now stale, so it is stopped before the
        // window restarts.
        stopRequestProcessing();

        if(isDwellingSchedulerRunning) {
            log.debug("Shutting down previous dwelling scheduler");
            // shutdownNow cancels the pending expiry task of the window being replaced.
            dwellingScheduler.shutdownNow();
        }

        if(!isDwellingThresholdSchedulerRunning) {
            // The threshold timer is not restarted by later changes, so it measures time since the
            // first change in the sequence.
            startDwellingThresholdScheduler();
        }

        // The previous window's executor is shut down, so its thread ends once it is idle.
        dwellingScheduler.shutdown();
        // The local reference lets the expiry task tell whether it still belongs to the current
        // window.
        ScheduledExecutorService scheduler = dwellingScheduler = Executors.newSingleThreadScheduledExecutor();
        dwellingScheduler.schedule(() -> {
            log.debug("Dwelling expired");

            // The window settled, so the threshold timer is cancelled before it can raise the
            // unstable popup.
            dwellingThresholdScheduler.shutdownNow();

            List<NetworkInterfaceTO> currentNetworkInterfaces = rsNetworkInterface.getValidIpMacDevices();
            Map<MacAddress, String> currentBssid = rsNetworkInterface.getCurrentBSSID();

            // Comparing with the pre-window baseline means a change that reverts inside the
            // window, such as BSSID A to B and back to A, sends nothing.
            if (bssidChanged(initialBssid, currentBssid) || networkInterfacesChanged(initialNetworkDevices, currentNetworkInterfaces)) {
                // Both snapshots are saved before the worker starts, because setRequestParams
                // reads them.
                saveBssids(currentBssid);
                saveNetworkInterfaces(currentNetworkInterfaces);

                handleNetworkChanges();
            }

            // Both flags are cleared so the next change opens a new window and captures a new
            // baseline, unless a newer window has already replaced this one.
            if (scheduler == dwellingScheduler) {
                isDwellingThresholdSchedulerRunning = false;
                isDwellingSchedulerRunning = false;
            }

        }, ClientConfigs.CLIENT_CONFIGS.getDwellingTime(), TimeUnit.SECONDS);

        // Set after scheduling; from here on, polls keep the existing baseline.
        isDwellingSchedulerRunning = true;
    }

    private void startDwellingThresholdScheduler() {

        log.debug("Starting dwelling threshold scheduler");

        // As with the dwelling executor, the previous one is shut down before it is replaced.
        dwellingThresholdScheduler.shutdown();
        dwellingThresholdScheduler = Executors.newSingleThreadScheduledExecutor();
        dwellingThresholdScheduler.schedule(() -> {
            log.debug("Dwelling Threshold expired");
            // If the window already expired and cleared the flag, the threshold firing does
            // nothing.
            if(isDwellingSchedulerRunning) {
                log.debug("Dwelling is still running, shutting it down");
                dwellingScheduler.shutdownNow();
                log.debug("Unstable connection message popup");
                trayIcon.systemMessagePopUp(UserMessages.TrayIconPopupMessages.UNSTABLE_CONNECTION);

                // Clearing both flags lets the next change open a new window with a fresh baseline
                // and threshold timer.
                isDwellingSchedulerRunning = false;
                isDwellingThresholdSchedulerRunning = false;
            }

        }, ClientConfigs.CLIENT_CONFIGS.getDwellingThresholdTime(), TimeUnit.MINUTES);

        isDwellingThresholdSchedulerRunning = true;
    }

    private void stopDwellingSchedulers() {

        // Only executors flagged as running are shut down, and their flags are cleared so the next
        // change starts over.
        if (isDwellingSchedulerRunning) {
            log.debug("Canceling Dwelling Scheduler");
            dwellingScheduler.shutdownNow();
            isDwellingSchedulerRunning = false;
        }

        if (isDwellingThresholdSchedulerRunning) {
            log.debug("Canceling Dwelling Threshold Scheduler");
            dwellingThresholdScheduler.shutdownNow();
            isDwellingThresholdSchedulerRunning = false;
        }
    }
}
