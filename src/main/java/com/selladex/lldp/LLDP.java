/*
 * Turns the payload bytes of an LLDP frame into TLV records keyed by their 7-bit type, and exposes
 * the chassis (type 1) and port (type 2) records as Base64 strings. getLLDP fills the map held by
 * the instance and returns that same instance, so a caller can parse and collect in one
 * expression. Equality and hashing come only from the stored TLV bytes, which lets a HashSet keep
 * one object per distinct frame.
 */
package com.selladex.lldp;

import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.pcap4j.util.ByteArrays;

public class LLDP {
    private final SelladexLogger log = SelladexLogManager.getLogger(LLDP.class);

    /**
     * Keyed by TLV type, so a later TLV with the same type replaces the earlier one. The map is
     * never cleared, so calling getLLDP twice on one instance merges both results.
     */
    private Map<Integer, TLV> tlvs = new HashMap<>();

    private static final int TLV_HEADER_LENGTH_IN_BYTES = 2;

    private static final int CHASSIS_TLV_TYPE = 1;

    private static final int PORT_TLV_TYPE = 2;

    /**
     * Walks the buffer from offset 0, each TLV starting where the previous one ended. The loop
     * bound is the header length constant, 2, so at most the first two TLVs are read. Null input
     * returns null rather than an empty object.
     */
    public LLDP getLLDP(byte... rawData) {
        if (rawData == null) {
            return null;
        }

        int offset = 0;

        for (int i = 0; i < TLV_HEADER_LENGTH_IN_BYTES; i++) {
            if (offset < rawData.length) {
                // getSubArray with only a start index passes everything from offset to the end, so
                // the TLV constructor can check the declared length against the bytes left.
                TLV tlv = new TLV(ByteArrays.getSubArray(rawData, offset));
                offset += tlv.getTlvLength();
                // A TLV that failed to parse has length 0, so parsing stops there.
                if (tlv.getTlvLength() == 0) {
                    return this;
                } else {
                    tlvs.put(tlv.getType(), tlv);
                }
            }
        }
        return this;
    }

    public String getChassisIdBase64() {
        TLV chassis = tlvs.get(CHASSIS_TLV_TYPE);
        // The encoded bytes include the 2-byte TLV header as well as the value; an absent TLV
        // yields an empty string.
        return chassis != null ? Base64.getEncoder().encodeToString(chassis.getTlvRaw()) : "";
    }

    public String getPortIdBase64() {
        TLV port = tlvs.get(PORT_TLV_TYPE);
        return port != null ? Base64.getEncoder().encodeToString(port.getTlvRaw()) : "";
    }

    /**
     * Equal when the TLV maps hold the same bytes; this decides which duplicates the listener's
     * HashSet drops.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LLDP)) {
            return false;
        }
        LLDP lldp = (LLDP) o;
        return Objects.equals(tlvs, lldp.tlvs);
    }

    @Override
    public int hashCode() {
        // The TLVs hash by their bytes, so equal frames give equal hashes.
        return Objects.hash(tlvs);
    }

    private static class TLV {
        private short header;
        private int type;
        private byte[] tlvRaw;

        /**
         * Reads a big-endian 16-bit header whose low 9 bits are the value length and whose upper 7
         * bits are the type. Example: header bytes 0x02 0x07 give 0x0207, so length 7, type 1, and
         * tlvRaw holds those 9 bytes. Fewer than 3 bytes, a zero length, or a length running past
         * the buffer leave tlvRaw null, so getTlvLength returns 0.
         */
        private TLV(byte... rawData) {
            // smallest tlv type id 0 that has a length of 0
            if (rawData.length < TLV_HEADER_LENGTH_IN_BYTES + 1) {
                return;
            }
            header = ByteArrays.getShort(ByteArrays.getSubArray(rawData, 0, TLV_HEADER_LENGTH_IN_BYTES), 0);
            int valueLength = header & 0x01ff; //9 bit mask
            if (valueLength > 0 && rawData.length >= TLV_HEADER_LENGTH_IN_BYTES + valueLength) {
                type = header >> 9; //7 bit type
                tlvRaw = ByteArrays.getSubArray(rawData, 0, TLV_HEADER_LENGTH_IN_BYTES + valueLength);
            }
        }

        private byte[] getTlvRaw() {
            return tlvRaw;
        }

        private int getTlvLength() {
            if (tlvRaw == null) {
                return 0;
            }
            return tlvRaw.length;
        }

        private int getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            // Compares only the raw bytes; header and type are derived from them, so equal bytes
            // mean equal TLVs.
            return o instanceof TLV && Arrays.equals(tlvRaw, ((TLV) o).tlvRaw);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(tlvRaw);
        }
    }
}
