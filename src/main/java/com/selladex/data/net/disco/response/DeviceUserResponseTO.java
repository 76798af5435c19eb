/*
 * Response wrapper around one ErlResponseTO held in currentEmergencyResponseLocation. Jackson
 * leaves the field null when the response omits it.
 */
package com.selladex.data.net.disco.response;

import java.util.Objects;

public class DeviceUserResponseTO {
    private ErlResponseTO currentEmergencyResponseLocation;

    public ErlResponseTO getCurrentEmergencyResponseLocation() {
        return currentEmergencyResponseLocation;
    }

    public void setCurrentEmergencyResponseLocation(ErlResponseTO currentEmergencyResponseLocation) {
        this.currentEmergencyResponseLocation = currentEmergencyResponseLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceUserResponseTO that = (DeviceUserResponseTO) o;
        // Equality is delegated to ErlResponseTO's own equals.
        return Objects.equals(currentEmergencyResponseLocation, that.currentEmergencyResponseLocation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(currentEmergencyResponseLocation);
    }

    @Override
    public String toString() {
        // Embeds the nested object's own toString output.
        return "DeviceUserResponseTO{" +
                "currentEmergencyResponseLocation=" + currentEmergencyResponseLocation +
                '}';
    }
}
