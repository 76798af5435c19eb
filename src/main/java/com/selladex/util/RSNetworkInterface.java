/*
 * Discovers this machine's network adapters, nearby Wi-Fi networks and the current Wi-Fi access
 * point, and returns them as transfer objects. Adapter data comes from the JDK NetworkInterface
 * API, while Wi-Fi data comes from running OS commands through captureCommandOutput and parsing
 * their text with regexes built around AppProps.MAC_PATTERN. The device list from
 * getValidIpMacDevices is the input to getValidLldpInterfaces, which matches it by MAC against
 * pcap4j capture devices. AppProps.OS_NAME decides which command runs, and operating systems other
 * than Windows and macOS get null or empty results.
 */
package com.selladex.util;

import com.selladex.config.AppProps;
import com.selladex.config.ClientConfigs;
import com.selladex.data.net.disco.request.IpAddressTO;
import com.selladex.data.net.disco.request.IpVersionTO;
import com.selladex.data.net.disco.request.NetworkInterfaceTO;
import com.selladex.data.net.disco.request.SsidTO;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.Pcaps;
import org.pcap4j.util.LinkLayerAddress;
import org.springframework.util.CollectionUtils;

public class RSNetworkInterface {
    private static final SelladexLogger log = SelladexLogManager.getLogger(RSNetworkInterface.class);

    /**
     * Reused across calls to getValidLldpInterfaces: it is cleared at the start of each call and
     * returned as is, so a caller holding an earlier result sees it emptied and refilled by the
     * next call.
     */
    private List<PcapNetworkInterface> validInterfaces = new ArrayList<>();

    /**
     * Groups addresses by adapter MAC, so an adapter with two usable IPs gives one entry with two
     * IpAddressTO values. If enumeration throws a SocketException, the error is logged and the
     * devices collected so far are still returned.
     */
    public synchronized List<NetworkInterfaceTO> getValidIpMacDevices() {
        ArrayList<NetworkInterfaceTO> currentDevices = new ArrayList<>();

        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface iNet : Collections.list(netInterfaces)) {

                //Skipping Point-to-Point interface as well
                if (iNet.getHardwareAddress() != null && iNet.getHardwareAddress().length >= 6) {
                    for (InetAddress ipAddress : Collections.list(iNet.getInetAddresses())) {
                        if (isValidInetAddress(ipAddress)) {
                            MacAddress mac = MacAddress.getByBytes(iNet.getHardwareAddress());
                            // Merge hardware interfaces having the same MAC address (with multiple IPs).
                            NetworkInterfaceTO deviceByMac = findDeviceByMac(currentDevices, mac.getAddressString());
                            if (deviceByMac != null) {
                                deviceByMac.getIpList().add(new IpAddressTO(ipAddress.toString(), getIpVersionEnum(ipAddress)));
                            } else {
                                NetworkInterfaceTO device = new NetworkInterfaceTO();
                                device.setName(iNet.getDisplayName());
                                device.getMacList().add(mac.toString());
                                device.getIpList().add(new IpAddressTO(ipAddress.toString(), getIpVersionEnum(ipAddress)));
                                currentDevices.add(device);
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            log.error(e.getMessage());
        }
        return currentDevices;
    }

    /**
     * Loopback, multicast and link-local addresses are rejected; any other address, IPv4 or IPv6,
     * is kept.
     */
    private boolean isValidInetAddress(InetAddress address) {
        return !address.isLoopbackAddress() && !address.isMulticastAddress() && !address.isLinkLocalAddress();
    }

    /**
     * Gives null for an InetAddress that is neither IPv4 nor IPv6.
     */
    private IpVersionTO getIpVersionEnum(InetAddress address) {
        if (address instanceof Inet4Address) {
            return IpVersionTO.V4;
        } else if (address instanceof Inet6Address) {
            return IpVersionTO.V6;
        }
        return null;
    }

    /**
     * Returns the first device whose MAC list holds the given MAC, ignoring case. Returns null
     * when either argument is null or nothing matches.
     */
    public NetworkInterfaceTO findDeviceByMac(List<NetworkInterfaceTO> devices, String mac) {
        if (devices == null || mac == null) {
            return null;
        }
        return devices.stream().filter(d -> d.getMacList().stream().anyMatch(mac::equalsIgnoreCase)).findFirst().orElse(null);
    }

    /**
     * Returns null on Windows without running anything. On other systems it returns the MAC that
     * follows "Ethernet Address :" in the networksetup output, or null if the output has no such
     * line or is empty.
     */
    public String findWifiMac(){
        String mac = null;
        if (OS.WINDOWS == AppProps.OS_NAME) {
            return mac;
        }
        String output = captureCommandOutput("networksetup", "-getmacaddress", "Wi-Fi");

        Pattern pattern = Pattern.compile(String.format("Ethernet Address[\\s]*:[\\s]*(%s)", AppProps.MAC_PATTERN));
        Matcher matcher = pattern.matcher(output);
        if (matcher.find()) {
            mac = matcher.group(1);
        }
        return mac;
    }

    /**
     *
     * @param networkDevices - devices whose first MAC address is matched against the Pcap interfaces
     * @return - network interfaces that can be used to listen for LLDP packets
     */
    public List<PcapNetworkInterface> getValidLldpInterfaces(List<NetworkInterfaceTO> networkDevices) {
        // Cleared first so results from an earlier call are not mixed into this one.
        validInterfaces.clear();
        List<PcapNetworkInterface> allIntfcs;
        try {
             allIntfcs = Pcaps.findAllDevs();
        } catch (Throwable e){
            log.debug("Can't get information about interfaces to listen LLDP packets on. Error: " + e);
            ClientConfigs.LLDP_CONFIGS.checkLldpStatus();
            return validInterfaces;
        }

        // Each device adds at most one capture interface, because of the break on the first match.
        // A device whose MAC matches no capture interface adds nothing.
        for (NetworkInterfaceTO device : networkDevices) {
            // Trying to match Pcap's devices list with existing NICs on the computer where this agent is running
            for (PcapNetworkInterface pcapNetworkInterface : allIntfcs) {
                List<LinkLayerAddress> las = pcapNetworkInterface.getLinkLayerAddresses();
                // Capture interfaces with no link-layer address, or a null first one, cannot be
                // matched by MAC and are skipped.
                if (CollectionUtils.isEmpty(las) || las.get(0) == null) {
                    continue;
                }

                MacAddress pcapNetworkInterfaceMac = MacAddress.getByBytes(las.get(0).getAddress());
                // Need only one MAC address here to match with each other
                if (device.getMacList().get(0).equals(pcapNetworkInterfaceMac.getAddressString())) {
                    validInterfaces.add(pcapNetworkInterface);
                    break;
                }
            }
        }
        return validInterfaces;
    }

    /**
     * Gets the BSSID of the current Wi-Fi connection.
     *
     * @return Map of the Wi-Fi interface MAC address to its BSSID, or null on an unsupported operating system
     */
    public synchronized Map<MacAddress, String> getCurrentBSSID() {
        Map<MacAddress, String> bssidByMac = new HashMap<>();

        String bssidOutput;
        String macOutput;
        // On Windows a single netsh output holds both the BSSID and the adapter's physical
        // address. On macOS they come from two commands: airport -I and networksetup.
        switch (AppProps.OS_NAME) {
            case WINDOWS:
                bssidOutput = captureCommandOutput("cmd.exe", "/c", "netsh wlan show interfaces");
                macOutput = bssidOutput; // No separate command for MAC address retrieval on Windows
                break;
            case MACOSX:
                bssidOutput = captureCommandOutput("/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-I");
                macOutput = captureCommandOutput("networksetup", "-getmacaddress", "Wi-Fi");
                break;
            default:
                log.warn("Cannot get BSSID on current operating system");
                return null;
        }

        log.developer("BSSID command output:\n" + bssidOutput);
        if (OS.MACOSX == AppProps.OS_NAME) {
            log.developer("MAC command output:\n" + macOutput);
        }

        Pattern bssidPattern = Pattern.compile(String.format("BSSID[\\s]*:[\\s]*(%s)", AppProps.MAC_PATTERN));
        Matcher bssidMatcher = bssidPattern.matcher(bssidOutput);

        Pattern macPattern;
        if (OS.WINDOWS == AppProps.OS_NAME) {
            macPattern = Pattern.compile(String.format("Physical address[\\s]*:[\\s]*(%s)", AppProps.MAC_PATTERN));
        } else {
            macPattern = Pattern.compile(String.format("Ethernet Address[\\s]*:[\\s]*(%s)", AppProps.MAC_PATTERN));
        }
        Matcher macMatcher = macPattern.matcher(macOutput);

        // Only the first BSSID and the first MAC match are used, so the map has at most one entry.
        // It is empty, not null, when either match fails.
        if (bssidMatcher.find() && macMatcher.find()) {
            String mac = macMatcher.group(1);
            String bssid = bssidMatcher.group(1);

            bssidByMac.put(MacAddress.getByString(mac), bssid);
        }

        return bssidByMac;
    }

    /**
     * Windows and macOS give output in different formats, so each has its own parser. Any other OS
     * gets an empty list.
     */
    public List<SsidTO> getWlanEnvironment() {
        String processOutput;

        switch (AppProps.OS_NAME) {
            case WINDOWS:
                processOutput = captureCommandOutput("cmd.exe", "/c", "netsh wlan show network mode=bssid");
                return parseWinWlanOutput(processOutput);

            case MACOSX:
                processOutput = captureCommandOutput("/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", "-s");
                return parseMacWlanOutput(processOutput);

            default:
                log.warn("Cannot get SSIDs on current operating system");
                return Collections.emptyList();
        }
    }

    /**
     * No shell is involved, so each array element is one argument. This is why the Windows callers
     * pass cmd.exe /c with the whole netsh line as a single string.
     */
    private String captureCommandOutput(String... command) {
        String result = "";
        Process process = null;
        Scanner scanner = null;

        if (command == null || command.length == 0) {
            return result;
        }
        try {
            ProcessBuilder pb = new ProcessBuilder(command);

            process = pb.start();
            // The \A delimiter makes the scanner return the whole stdout stream as one token. Only
            // stdout is read, and output with no text yields an empty string.
            scanner = new Scanner(process.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A");
            result = scanner.hasNext() ? scanner.next() : "";

        } catch (IOException e) {
            log.warn("Failed to execute OS command", e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
            if (process != null) {
                try {
                    process.getInputStream().close();
                    process.getOutputStream().close();
                    process.getErrorStream().close();
                    process.destroy();
                    System.gc();
                } catch (IOException e) {
                    log.error("Error closing stream", e);
                }
            }
        }

        return result;
    }

    /**
     * @param rssi RSSI value
     * @return Signal strength as a percentage
     */
    private int rssiToSignalPct(int rssi) {
        // Maps the range -100 to -50 dBm linearly onto 0 to 100 and clamps outside it. For
        // example, -70 gives 2 * (-70 + 100) = 60, and -120 gives 0.
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -50) {
            return 100;
        } else {
            return 2 * (rssi + 100);
        }
    }

    private List<SsidTO> parseWinWlanOutput(String output) {
        List<SsidTO> ssidList = new ArrayList<>();

        // The split needs whitespace before SSID, so BSSID lines stay inside their network's
        // block. Element 0 is the text before the first SSID, which is why the loop starts at 1.
        String[] ssidBlocks = output.split("\\s+SSID");

        // The [\s\d]* part lets the numbered "BSSID 1 :" labels match.
        Pattern bssidPattern = Pattern.compile(String.format("BSSID[\\s\\d]*:\\s*(%s)", AppProps.MAC_PATTERN));
        Pattern signalPattern = Pattern.compile("Signal\\s*:\\s*(\\d{1,3})");
        // The name group is optional, so a hidden network gives a null SSID name; it takes the
        // rest of the line, so a name with spaces is kept whole.
        Pattern ssidNamePattern = Pattern.compile("(?m)^[\\s\\d]*:[ \\t]*(.+)?$");

        for (int i = 1; i < ssidBlocks.length; i++) {
            Matcher ssidMatcher = ssidNamePattern.matcher(ssidBlocks[i]);
            if (ssidMatcher.find()) {
                SsidTO ssidTO = new SsidTO();

                String ssid = ssidMatcher.group(1);
                ssidTO.setSsidName(ssid);

                Matcher bssidMatcher = bssidPattern.matcher(ssidBlocks[i]);
                Matcher signalMatcher = signalPattern.matcher(ssidBlocks[i]);

                // The n-th BSSID in a block is paired with the n-th Signal value. Pairing stops
                // once either pattern runs out of matches.
                while (bssidMatcher.find() && signalMatcher.find()) {
                    String bssid = bssidMatcher.group(1);
                    String signal = signalMatcher.group(1);

                    ssidTO.addBssidStrengthMapping(bssid, signal);
                }
                ssidList.add(ssidTO);
            }
        }

        return ssidList;
    }

    private List<SsidTO> parseMacWlanOutput(String output) {
        List<SsidTO> ssidList = new ArrayList<>();
        String[] lines = output.split("\n");
        // The greedy name group reaches back to the last whitespace before the MAC, so network
        // names that contain spaces are kept whole. Lines without a MAC followed by a negative
        // RSSI, such as the header, do not match.
        Pattern linePattern = Pattern.compile(String.format("\\s*(.+)\\s+(%s)\\s+(\\-\\d{1,3})", AppProps.MAC_PATTERN));

        for (String line : lines) {
            Matcher matcher = linePattern.matcher(line);
            if (matcher.find()) {
                String ssidName = matcher.group(1);
                String bssid = matcher.group(2);
                int rssi = Integer.parseInt(matcher.group(3));
                // Rows with the same network name are merged into one SsidTO, one BSSID per row. A
                // BSSID seen twice keeps the later signal value.
                SsidTO existingSsidTO = ssidList.stream().filter(ssid -> ssid.getSsidName().equals(ssidName)).findAny().orElse(null);
                if (existingSsidTO == null) {
                    SsidTO ssidTO = new SsidTO();
                    ssidTO.setSsidName(ssidName);

                    ssidTO.setBssidsAndSignalStrength(new HashMap<>());
                    ssidTO.getBssidsAndSignalStrength().put(bssid, String.valueOf(rssiToSignalPct(rssi)));
                    ssidList.add(ssidTO);
                } else {
                    existingSsidTO.getBssidsAndSignalStrength().put(bssid, String.valueOf(rssiToSignalPct(rssi)));
                }
            }
        }

        return ssidList;
    }
}
