/*
 * Base class for the multicast tests. peer builds each MCastDiscovery at WARNING level with a
 * listener attached, and records it so the @After method releases every peer the test started.
 * await polls a condition every 20 ms for up to 30 seconds and fails on timeout. Recorder fills
 * synchronized lists because discovery threads call it while the test thread reads them.
 */
package com.SolneVia.net.mcastdiscovery;

import static org.junit.Assert.assertTrue;

import com.SolneVia.net.mcastdiscovery.errorHandling.ErrorLevel;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;

/** Starts peers in the test JVM, releases them after each test, and waits for multicast. */
public abstract class Peers {
    /**
     * Loopback as the address list of test services, so equality does not depend on the host's
     * interfaces.
     */
    protected static final InetAddress[] HERE = {InetAddress.getLoopbackAddress()};
    private final List<MCastDiscovery> started = new ArrayList<MCastDiscovery>();

    /** Records what a peer's listener is told. */
    public static class Recorder implements ServiceListener {
        public final List<Service> added = Collections.synchronizedList(new ArrayList<Service>());
        public final List<Service> removed = Collections.synchronizedList(new ArrayList<Service>());

        public void newService(Service service) {
            added.add(service);
        }

        public void serviceRemoved(Service service) {
            removed.add(service);
        }
    }

    protected MCastDiscovery peer(ServiceListener listener) throws IOException {
        MCastDiscovery peer = new MCastDiscovery();
        peer.setErrorLevel(ErrorLevel.WARNING);
        // Attached before initialize, so services heard during initialize already reach the
        // listener.
        peer.addServiceListener(listener);
        // Recorded before initialize, so a peer is still released if initialize throws.
        started.add(peer);
        peer.initialize();
        return peer;
    }

    @After
    public void releasePeers() {
        for (MCastDiscovery peer : started) {
            peer.release();
        }
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for multicast", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Sends raw bytes to the group, as a host outside the test would. */
    protected static void sendToGroup(byte[] data) throws IOException {
        // A plain unbound socket, not a group member, that sends to the group address and port.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(data, data.length, MCastDiscovery.MCAST_ADDRESS, MCastDiscovery.MCAST_PORT));
        } finally {
            socket.close();
        }
    }
}
