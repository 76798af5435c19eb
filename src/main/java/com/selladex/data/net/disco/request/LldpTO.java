/*
 * Immutable value pair of chassis and port identifiers for one neighbour; equality and hash use
 * both strings null-safely, so a Set of these holds each chassis-port pair once.
 */
package com.selladex.data.net.disco.request;

import java.util.Objects;

/**
 * Chassis and port TLVs of one LLDP neighbour, each Base64-encoded.
 */
public class LldpTO {
    private String chassisId;
    private String portId;

    /**
     * Neither value is checked; null is accepted, and equals and hashCode handle it.
     */
    public LldpTO(String chassisId, String portId) {
        this.chassisId = chassisId;
        this.portId = portId;
    }

    public String getChassisId() {
        return chassisId;
    }

    public String getPortId() {
        return portId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LldpTO lldpTO = (LldpTO) o;
        return Objects.equals(chassisId, lldpTO.chassisId) &&
                Objects.equals(portId, lldpTO.portId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chassisId, portId);
    }

    @Override
    public String toString() {
        // Prints both identifiers as stored, still encoded, each in single quotes.
        return "LldpTO{" +
                "chassisId='" + chassisId + '\'' +
                ", portId='" + portId + '\'' +
                '}';
    }
}
