package com.selladex.lldp;

import com.selladex.jobs.StandInTest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class LLDPTest extends StandInTest {

    @Test
    void theChassisAndPortTlvsAreReadFromTheFrontOfThePayload() {
        byte[] chassis = tlv(1, "\u0007sw-floor3");
        byte[] port = tlv(2, "\u0007ge-0/0/12");
        byte[] payload = concat(chassis, port, tlv(3, "\u0000\u0078"), new byte[]{0, 0});
        LLDP lldp = new LLDP().getLLDP(payload);
        assertEquals(Base64.getEncoder().encodeToString(chassis), lldp.getChassisIdBase64());
        assertEquals(Base64.getEncoder().encodeToString(port), lldp.getPortIdBase64());
    }

    @Test
    void aTruncatedOrEmptyPayloadGivesNoIds() {
        byte[] chassis = tlv(1, "\u0007sw-floor3");
        LLDP truncated = new LLDP().getLLDP(Arrays.copyOf(chassis, chassis.length - 1));
        assertEquals("", truncated.getChassisIdBase64());
        assertEquals("", truncated.getPortIdBase64());
        LLDP chassisOnly = new LLDP().getLLDP(chassis);
        assertEquals("", chassisOnly.getPortIdBase64());
        assertNull(new LLDP().getLLDP((byte[]) null));
    }

    @Test
    void framesWithTheSameTlvsAreOneNeighbour() {
        byte[] frame = concat(tlv(1, "\u0007sw-floor3"), tlv(2, "\u0007ge-0/0/12"));
        byte[] otherPort = concat(tlv(1, "\u0007sw-floor3"), tlv(2, "\u0007ge-0/0/13"));
        Set<LLDP> lldps = new HashSet<>(Arrays.asList(new LLDP().getLLDP(frame), new LLDP().getLLDP(frame.clone()),
                new LLDP().getLLDP(otherPort)));
        assertEquals(2, lldps.size());
    }

    private static byte[] tlv(int type, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        return concat(new byte[]{(byte) ((type << 1) | (bytes.length >> 8)), (byte) bytes.length}, bytes);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
