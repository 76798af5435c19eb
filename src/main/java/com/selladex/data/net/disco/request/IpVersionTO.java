package com.selladex.data.net.disco.request;

/**
 * This class represents version of IP.
 */
public enum IpVersionTO {

    /**
     * getVersion gives the numeric IP version, so V4 yields 4 and V6 yields 6.
     */
    V4(4),
    V6(6);

    private int version;

    IpVersionTO(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

}
