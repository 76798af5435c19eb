/*
 * Holds the most recently set ErlResponseTO for the whole process and gives fallback text when no
 * location is known. The single instance is created eagerly in a static block.
 */
package com.selladex.data;

import com.selladex.data.net.disco.response.ErlResponseTO;

public class CurrentLocation {

    private static CurrentLocation instance;
    private ErlResponseTO currentLocation;

    static {
        instance = new CurrentLocation();
    }

    private CurrentLocation() {
    }

    public static CurrentLocation getInstance() {

        return instance;
    }

    /**
     * Passing null clears the location, so both getters return their fallback text again.
     */
    public synchronized void setCurrentLocation(ErlResponseTO currentLocation) {

        this.currentLocation = currentLocation;

    }

    public String getLocationName() {
        // getName may itself return null.
        return (currentLocation == null) ? "Unknown" : currentLocation.getName();
    }


    public String getLocationAddress() {
        return (currentLocation == null || currentLocation.getAddress() == null) ?
                "Address is unknown" : currentLocation.getAddress().getNormalizedAddress();

    }
}
