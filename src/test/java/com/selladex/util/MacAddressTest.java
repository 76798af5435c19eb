/*
 * Checks how MacAddress parses and prints addresses. The input forms shown are colon-, dash- and
 * dot-separated, with or without leading separator characters, and undelimited. Output can be hex
 * with a chosen delimiter or decimal. The malformed inputs shown all give the shared EMPTY_MAC
 * object, while null gives null.
 */
package com.selladex.util;

import com.selladex.jobs.StandInTest;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class MacAddressTest extends StandInTest {

    @Test
    void addressesParseWithAnyDelimiterOrNone() throws Exception {
        // The leading " :" is expected to be ignored, and toString prints upper-case hex with
        // colons.
        assertEquals("0A:1B:2C:3D:4E:5F", MacAddress.getByString(" :0a-1b-2c-3d-4e-5f").toString());
        assertEquals("0A-1B-2C-3D-4E-5F", MacAddress.getByString("0a1b2c3d4e5f").getAddressString("-"));
        // Each byte prints in decimal: 0x0a = 10, 0x1b = 27, 0x2c = 44, 0x3d = 61, 0x4e = 78, 0x5f
        // = 95.
        assertEquals("10.27.44.61.78.95", MacAddress.getByString("0a.1b.2c.3d.4e.5f").toDecimalString("."));
        // "abcdef" is only three bytes as hex, so it is expected to be read as ASCII: a through f
        // are 0x61 through 0x66.
        assertEquals("61:62:63:64:65:66", MacAddress.getByValidOrASCIIString("abcdef").toString());
    }

    @Test
    void malformedAddressesGiveTheEmptyAddress() {
        assertNull(MacAddress.getByString(null));
        // assertSame checks identity, so the shared EMPTY_MAC must be returned, not just an equal
        // object: here for three hex bytes, five, a non-hex pair, and three raw bytes.
        assertSame(MacAddress.EMPTY_MAC, MacAddress.getByString("0a:1b:2c"));
        assertSame(MacAddress.EMPTY_MAC, MacAddress.getByString("0a1b2c3d4e"));
        assertSame(MacAddress.EMPTY_MAC, MacAddress.getByString("zz:1b:2c:3d:4e:5f"));
        assertSame(MacAddress.EMPTY_MAC, MacAddress.getByBytes(new byte[]{1, 2, 3}));
        assertFalse(MacAddress.isValid(MacAddress.EMPTY_MAC));
        // Even ".*" does not match EMPTY_MAC.
        assertFalse(MacAddress.EMPTY_MAC.matchesToRegex(".*"));
    }
}
