/*
 * One wireless network, by name, with the BSSIDs seen for it. Each BSSID maps to its signal
 * strength stored as a string.
 */
package com.selladex.data.net.disco.request;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SsidTO {
    private String ssidName;
    // Bssids from the current ssid
    private Map<String, String> bssidsAndSignalStrength = new HashMap<>();

    public String getSsidName() {
        return ssidName;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    /**
     * Returns the live map, so changes made through it alter this object and its hash code.
     */
    public Map<String, String> getBssidsAndSignalStrength() {
        return bssidsAndSignalStrength;
    }

    public void setBssidsAndSignalStrength(Map<String, String> bssidsAndSignalStrength) {
        this.bssidsAndSignalStrength = bssidsAndSignalStrength;
    }

    public void addBssidStrengthMapping(String bssid, String signalStrength) {
        // Adding a BSSID that is already present replaces its earlier strength.
        this.bssidsAndSignalStrength.put(bssid, signalStrength);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SsidTO ssidTO = (SsidTO) o;
        // HashMap equality ignores insertion order, so the same pairs added in any order give
        // equal objects.
        return Objects.equals(ssidName, ssidTO.ssidName) &&
                Objects.equals(bssidsAndSignalStrength, ssidTO.bssidsAndSignalStrength);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssidName, bssidsAndSignalStrength);
    }

    @Override
    public String toString() {
        return "SsidTO{" +
                "ssidName='" + ssidName + '\'' +
                ", bssidsAndSignalStrength=" + bssidsAndSignalStrength +
                '}';
    }
}
