package com.selladex.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Looks up the MAC address of the interface that carries the local host's address.
 */
public class IPUtility {

    /**
     * Returns the MAC in MacAddress's form ("0A:1B:..."), or null when the local host's address is
     * on no interface or that interface has no hardware address.
     */
    public static String getMacAddress() throws SocketException, UnknownHostException {
        // Follows the address the host name resolves to, not the default route. On a machine with
        // several adapters this gives the MAC of whichever adapter carries that address.
        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
        if (networkInterface == null) {
            return null;
        }
        MacAddress mac = MacAddress.getByBytes(networkInterface.getHardwareAddress());
        return MacAddress.isValid(mac) ? mac.getAddressString() : null;
    }
}
