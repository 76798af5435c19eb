/*
 * Checks how RSNetworkInterface reads the host facts. The connected BSSID comes back keyed by the
 * MAC of an interface that getValidIpMacDevices also returns, and an empty BSSID fact yields an
 * empty map. Visible networks, given as lines of name, BSSID and signal, are grouped into one
 * SsidTO per network name, with each BSSID mapped to its signal. An empty list gives no networks.
 */
package com.selladex.util;

import com.selladex.data.net.disco.request.NetworkInterfaceTO;
import com.selladex.data.net.disco.request.SsidTO;
import com.selladex.jobs.StandInTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RSNetworkInterfaceTest extends StandInTest {
    /**
     * A new instance per test; the facts are restored after each test.
     */
    private final RSNetworkInterface networkInterface = new RSNetworkInterface();

    @AfterEach
    void restoreFacts() throws Exception {
        setFacts();
    }

    @Test
    void theConnectedBssidIsJoinedToTheInterfaceOfItsMac() throws Exception {
        List<NetworkInterfaceTO> devices = networkInterface.getValidIpMacDevices();
        Map<MacAddress, String> bssid = networkInterface.getCurrentBSSID();
        assertEquals(1, bssid.size());
        // The default facts connect to 00:1a:2b:3c:4d:01.
        assertEquals("00:1a:2b:3c:4d:01", bssid.values().iterator().next());
        // toString prints upper-case hex, so the key is lowered before the lookup by MAC.
        String mac = bssid.keySet().iterator().next().toString().toLowerCase();
        assertNotNull(networkInterface.findDeviceByMac(devices, mac));

        // An empty value leaves the BSSID line present but blank.
        setFacts("BSSID=");
        assertEquals(Collections.emptyMap(), networkInterface.getCurrentBSSID());
    }

    @Test
    void visibleNetworksAreGroupedBySsidWithTheirSignals() throws Exception {
        // The name may contain spaces, as "Office East" does; each line ends with a BSSID and a
        // signal, and the quoted value spans three lines.
        setFacts("NETWORKS=\"Office East 00:1a:2b:3c:4d:01 92\nOffice East 00:1a:2b:3c:4d:02 61\nGuest 00:1a:2b:3c:4d:10 40\"");
        List<SsidTO> networks = networkInterface.getWlanEnvironment();
        // Three lines under two names give two entries, expected in the order the names first
        // appear here.
        assertEquals(2, networks.size());
        assertEquals("Office East", networks.get(0).getSsidName());
        Map<String, String> office = new HashMap<>();
        office.put("00:1a:2b:3c:4d:01", "92");
        office.put("00:1a:2b:3c:4d:02", "61");
        assertEquals(office, networks.get(0).getBssidsAndSignalStrength());
        assertEquals(Collections.singletonMap("00:1a:2b:3c:4d:10", "40"), networks.get(1).getBssidsAndSignalStrength());

        // An empty quoted value must give an empty list.
        setFacts("NETWORKS=\"\"");
        assertTrue(networkInterface.getWlanEnvironment().isEmpty());
    }
}
