/*
 * Wraps a single normalized address string from a response. CurrentLocation reads it to show the
 * location's address, and equality rests on that one field.
 */
package com.selladex.data.net.disco.response;

import java.util.Objects;

public class AddressResponseTO {
    private String normalizedAddress;

    public String getNormalizedAddress() {
        return normalizedAddress;
    }

    public void setNormalizedAddress(String normalizedAddress) {
        this.normalizedAddress = normalizedAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AddressResponseTO that = (AddressResponseTO) o;
        // Objects.equals counts two null addresses as equal.
        return Objects.equals(normalizedAddress, that.normalizedAddress);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal objects always hash the same.
        return Objects.hash(normalizedAddress);
    }

    @Override
    public String toString() {
        return "AddressResponseTO{" +
                "normalizedAddress='" + normalizedAddress + '\'' +
                '}';
    }
}
