/*
 * Mutable record of one interface's findings, built either empty and filled through its setters
 * and list getters, or all at once through the full constructor. Equality and hash cover all five
 * fields, comparing the IP and MAC lists in order and the neighbour set without regard to order.
 */
package com.selladex.data.net.disco.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * One network interface of the device: its name, IPs and MACs, and the BSSID and LLDP neighbours
 * found on it.
 */
public class NetworkInterfaceTO {
    private String name;
    private List<IpAddressTO> ipList;
    private List<String> macList;
    private String bssid;
    private Set<LldpTO> lldpSet;

    /**
     * Starts both lists empty so callers can add to them through the getters, but leaves the name,
     * BSSID and neighbour set null until they are set.
     */
    public NetworkInterfaceTO() {
        this.ipList = new ArrayList<>();
        this.macList = new ArrayList<>();
    }

    /**
     * Stores the given collections themselves, not copies, so later changes made by the caller
     * show here; null lists are accepted.
     */
    public NetworkInterfaceTO(String name, List<IpAddressTO> ipList, List<String> macList, String bssid, Set<LldpTO> lldpSet) {
        this.name = name;
        this.ipList = ipList;
        this.macList = macList;
        this.bssid = bssid;
        this.lldpSet = lldpSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, which is how the no-argument form gets its IPs, since there is no
     * setter for them.
     */
    public List<IpAddressTO> getIpList() {
        return ipList;
    }

    public List<String> getMacList() {
        return macList;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public Set<LldpTO> getLldpSet() {
        return lldpSet;
    }

    public void setLldpSet(Set<LldpTO> lldpSet) {
        this.lldpSet = lldpSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NetworkInterfaceTO that = (NetworkInterfaceTO) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(ipList, that.ipList) &&
                Objects.equals(macList, that.macList) &&
                Objects.equals(bssid, that.bssid) &&
                Objects.equals(lldpSet, that.lldpSet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, ipList, macList, bssid, lldpSet);
    }

    @Override
    public String toString() {
        return "NetworkInterfaceTO{" +
                "name='" + name + '\'' +
                ", ipList=" + ipList +
                ", macList=" + macList +
                ", bssid='" + bssid + '\'' +
                ", lldpSet=" + lldpSet +
                '}';
    }
}
