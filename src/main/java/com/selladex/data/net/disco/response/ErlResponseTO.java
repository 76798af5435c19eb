/*
 * Response value with a location name and an address, filled through setters after the default
 * constructor, so both start null. Equality and hash cover both fields and rely on the address
 * type's own equals and hashCode.
 */
package com.selladex.data.net.disco.response;

import java.util.Objects;

/**
 * An emergency response location: its name and address.
 */
public class ErlResponseTO {
    private String name;
    private AddressResponseTO address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AddressResponseTO getAddress() {
        return address;
    }

    public void setAddress(AddressResponseTO address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ErlResponseTO that = (ErlResponseTO) o;
        // Both comparisons are null-safe, so two responses with nothing set are equal.
        return Objects.equals(name, that.name) &&
                Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address);
    }

    @Override
    public String toString() {
        // The address is printed through its own toString.
        return "ErlResponseTO{" +
                "name='" + name + '\'' +
                ", address=" + address +
                '}';
    }
}
