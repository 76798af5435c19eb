/*
 * Gathers a one-time description of this computer when the class is loaded: OS name and version,
 * model, MAC address, host name and platform type. It hands this out through getters or as a
 * PlatformInfoTO. The eager singleton's private constructor runs setupPCparameters, so every later
 * read sees the same cached values. OS version and model come from per-OS HardwareUtilities calls,
 * and the MAC address comes from two lookups tried in turn.
 */
package com.selladex.util;

import com.selladex.cirrus.auth.client.model.PlatformInfoTO;
import com.selladex.config.AppProps;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;

import org.apache.logging.log4j.util.Supplier;

public class DeviceInfoCollector {

    private SelladexLogger log = SelladexLogManager.getLogger(DeviceInfoCollector.class);

    /**
     * Created during class initialisation, so the shell commands in HardwareUtilities run the
     * first time this class is used.
     */
    private static DeviceInfoCollector instance = new DeviceInfoCollector();

    /**
     * A single transfer object, refilled on each getPlatformInfo call, so every caller receives
     * the same instance.
     */
    private PlatformInfoTO platformInfoTO = new PlatformInfoTO();

    private String os;
    private String osVersion;
    private String macAddress;
    private String hostName;
    private String model;
    private String type;

    private DeviceInfoCollector() {
        setupPCparameters();
    }

    public static DeviceInfoCollector getInstance() {
        return instance;
    }

    public SelladexLogger getLog() {
        return log;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public String getModel() {
        return model;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfoCollector that = (DeviceInfoCollector) o;
        // The logger takes part in the comparison along with the collected fields.
        return Objects.equals(log, that.log) &&
                Objects.equals(os, that.os) &&
                Objects.equals(osVersion, that.osVersion) &&
                Objects.equals(macAddress, that.macAddress) &&
                Objects.equals(hostName, that.hostName) &&
                Objects.equals(model, that.model) &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(log, os, osVersion, macAddress, hostName, model, type);
    }

    @Override
    public String toString() {
        return "Device info: {" +
                "  os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", hostName='" + hostName + '\'' +
                ", model='" + model + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    private void setupPCparameters() {
        // Holds the enum constant's name() rather than a version string; the version goes in
        // osVersion.
        this.os = AppProps.OS_NAME.name();
        if (OS.WINDOWS == AppProps.OS_NAME) {
            osVersion = HardwareUtilities.getOSversionWindows();
            model = HardwareUtilities.getPCmodelWindows();
        } else if (OS.MACOSX == AppProps.OS_NAME) {
            osVersion = HardwareUtilities.getOSversionMac();
            model = HardwareUtilities.getPCmodelMac();
        } else {
            osVersion = "Unknown";
            model = "Unknown";
        }

        String mac = null;
        try {
            mac = IPUtility.getMacAddress();
            if (mac == null) {
                // Used only when the first lookup returns null. A thrown SocketException or
                // UnknownHostException skips it and leaves the address null.
                RSNetworkInterface networkInterface = new RSNetworkInterface();
                mac = networkInterface.findWifiMac();
            }
            if (mac == null) {
                log.warn("Could not determine MAC address: the address doesn't exist, is not accessible "
                        + "or a security manager is set and our client does not have the permission NetPermission");
            }
        } catch (SocketException | UnknownHostException ex) {
            log.error("Could not determine MAC address due to " + ex.getClass(), ex);
        }
        // May be null at this point, after a warning or an error, but the remaining fields are
        // still filled.
        macAddress = mac;
        hostName = HardwareUtilities.getPCname();
        type = PlatformInfoTO.TypeEnum.PC.getValue();
        // Passed as a Supplier of toString rather than as a finished string.
        log.trace((Supplier<Object>) this::toString);
    }

    public PlatformInfoTO getPlatformInfo() {
        platformInfoTO.setHostName(hostName);
        platformInfoTO.setMacAddress(macAddress);
        platformInfoTO.setModel(model);
        platformInfoTO.setOs(os);
        platformInfoTO.setOsVersion(osVersion);
        // Set from the enum constant directly, matching the string value stored in type.
        platformInfoTO.setType(PlatformInfoTO.TypeEnum.PC);
        return platformInfoTO;
    }
}
