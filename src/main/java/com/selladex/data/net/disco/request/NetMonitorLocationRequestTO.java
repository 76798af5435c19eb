/*
 * JSON request body for network discovery: a device id, the device's network interfaces and the
 * SSIDs seen. Jackson serializes it through the getters. equals and hashCode compare all three
 * fields by value.
 */
package com.selladex.data.net.disco.request;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * This class is used to convert network data into json request body.
 */
public class NetMonitorLocationRequestTO {
    /**
     * Jackson writes a UUID as its standard hyphenated string by default.
     */
    private UUID deviceId;
    /**
     * The getter name makes the JSON key "device", even though the list holds NetworkInterfaceTO
     * entries.
     */
    private List<NetworkInterfaceTO> device;
    private List<SsidTO> ssidList;

    public UUID getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(UUID deviceId) {
        this.deviceId = deviceId;
    }

    public List<NetworkInterfaceTO> getDevice() {
        return device;
    }

    public void setDevice(List<NetworkInterfaceTO> device) {
        this.device = device;
    }

    public List<SsidTO> getSsidList() {
        return ssidList;
    }

    public void setSsidList(List<SsidTO> ssidList) {
        this.ssidList = ssidList;
    }

    /**
     * The exact-class check means an instance of a subclass is never equal to an instance of this
     * class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NetMonitorLocationRequestTO that = (NetMonitorLocationRequestTO) o;
        // List equality depends on order, so the same interfaces listed in a different order are
        // not equal.
        return Objects.equals(deviceId, that.deviceId) &&
                Objects.equals(device, that.device) &&
                Objects.equals(ssidList, that.ssidList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, device, ssidList);
    }

    @Override
    public String toString() {
        return "NetMonitorLocationRequestTO{" +
                "deviceId=" + deviceId +
                ", device=" + device +
                ", ssidList=" + ssidList +
                '}';
    }
}
