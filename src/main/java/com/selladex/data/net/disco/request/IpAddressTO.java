/*
 * Immutable pair of an IP address string and its version, used as a value: equals and hashCode
 * cover both fields, so equal pairs collapse in sets and match in lists.
 */
package com.selladex.data.net.disco.request;

import java.util.Objects;

/**
 * One IP address of an interface with its version.
 */
public class IpAddressTO {
    private String ipAddress;
    private IpVersionTO version;

    public IpAddressTO(String ipAddress, IpVersionTO version) {
        this.ipAddress = ipAddress;
        this.version = version;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public IpVersionTO getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IpAddressTO that = (IpAddressTO) o;
        // The version is compared by reference, while the address string is compared with
        // null-safe equals.
        return Objects.equals(ipAddress, that.ipAddress) &&
                version == that.version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ipAddress, version);
    }

    @Override
    public String toString() {
        return "IpAddressTO{" +
                "ipAddress='" + ipAddress + '\'' +
                ", version=" + version +
                '}';
    }
}
