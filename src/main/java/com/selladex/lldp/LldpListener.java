/*
 * Captures LLDP frames on one network interface for a bounded time and returns the distinct parsed
 * frames. Each call opens a promiscuous live capture filtered to EtherType 0x88cc, starts a Timer
 * that breaks the capture loop after the configured timeout, and feeds each frame's payload into
 * LLDP. Capture ends at the timeout, after maxPackets frames, or when stopListener, called from
 * another thread, breaks every loop registered in the shared static handle-to-timer map.
 */
package com.selladex.lldp;

import com.selladex.config.ClientConfigs;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.pcap4j.core.BpfProgram;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PacketListener;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.packet.UnknownPacket;

public class LldpListener {
    /**
     * Timeout in seconds, read from client config for each new listener and converted to
     * milliseconds when scheduling.
     */
    private final int timeout = ClientConfigs.LLDP_CONFIGS.getLldpListenerTimeout();
    private int maxPackets = ClientConfigs.LLDP_CONFIGS.MAX_NUMBER_OF_LLDP_PACKETS_PER_INTERFACE;
    /**
     * Static so stopListener can reach every open capture; synchronized because capture threads
     * add and remove entries while stopListener iterates.
     */
    private static Map<PcapHandle, Timer> timersAndHandles = Collections.synchronizedMap(new HashMap<PcapHandle, Timer>());

    private static final SelladexLogger log = SelladexLogManager.getLogger(LldpListener.class);

    public static Set<LLDP> getLLDPs(PcapNetworkInterface intf) {
        return new LldpListener().listener(intf);
    }

    private Set<LLDP> listener(PcapNetworkInterface intf) {
        Set<LLDP> lldps = new HashSet<>();
        if (intf == null) {
            log.debug("No interface chosen.");
            return lldps;
        }

        // Bytes 12 and 13 of an Ethernet frame are the EtherType, and 0x88cc is the LLDP
        // EtherType, so only LLDP frames pass the filter.
        String lldpFilter = "ether[12:2]==0x88cc";//.0x88cc-lldp
        // 65536 bytes exceeds any Ethernet frame, so frames are captured whole and their TLVs are
        // never cut off.
        int snapshotLength = 65536; // in bytes
        int readTimeout = 50; // in milliseconds

        try (final PcapHandle handle = intf.openLive(snapshotLength, PcapNetworkInterface.PromiscuousMode.PROMISCUOUS, readTimeout)) {
            log.info("Listening for LLDP on: \"" + intf.getDescription() + "\"");

            handle.setFilter(lldpFilter, BpfProgram.BpfCompileMode.OPTIMIZE);

            // Each call creates its own Timer thread; stopListener or the end of the loop cancels
            // it, and the timeout task only breaks the loop.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        log.info("LLDP timeout on interface: \"" + intf.getDescription() + "\"");
                        handle.breakLoop();
                        timersAndHandles.remove(handle);
                    }
                    catch (NotOpenException e) {
                        log.debug("Can't close lldp packets handler  \n " + e);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(timeout));

            // The code takes the payload after the Ethernet header as an UnknownPacket whose raw
            // bytes are the LLDP data. The HashSet drops frames whose TLV bytes equal one already
            // seen, such as periodic repeats from the same neighbour.
            PacketListener listener = packet -> {
                log.info("Got LLDP packet on interface: \"" + intf.getDescription() + "\"");

                UnknownPacket lldpPacket = packet.get(UnknownPacket.class);
                LLDP lldp = new LLDP();
                lldps.add(lldp.getLLDP(lldpPacket.getRawData()));
            };

            // Registered just before the loop starts and removed in the finally block, so
            // stopListener only sees handles that are capturing.
            timersAndHandles.put(handle, timer);
            try {
                // Blocks until maxPackets frames arrive or breakLoop is called; a break makes
                // pcap4j throw InterruptedException, which the catch below logs at debug while the
                // frames already gathered are still returned.
                handle.loop(maxPackets, listener);
            } finally {
                timer.cancel();
                timersAndHandles.remove(handle);
            }
        }
        catch (InterruptedException ex) {
            log.debug("Thread: " + Thread.currentThread().getId() + " interrupted");
        }
        catch (Exception ex) {
            log.debug("Something went wrong, Can't process lldp packet  \n" + ex);
        }

        return lldps;
    }

    /**
     * Breaks, closes and cancels every registered capture, then empties the map, so each blocked
     * listener call returns its partial set. The synchronized map's forEach holds its lock, so a
     * capture thread's own remove waits until this finishes.
     */
    public static void stopListener() {
        timersAndHandles.forEach((h, t) -> {
            try {
                h.breakLoop();
            }
            catch (NotOpenException e) {
                log.error("Couldn't stop LLDP listener " + e);
            }
            h.close();
            t.cancel();
        });
        timersAndHandles.clear();
    }
}
