/*
 * Exercises MCastDiscovery end to end over the real multicast group on loopback. Each test starts
 * peers through peer, lets them advertise, discover, remove, refresh or release services, and
 * polls with await until Recorder listeners have heard the expected datagrams. Assertions then
 * check the sets returned by getServices, the names given to clashing services, and which removals
 * listeners were told of.
 */
package com.SolneVia.net.mcastdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SolneVia.net.mcastdiscovery.messages.NewServiceMessage;
import com.SolneVia.util.SerializationUtils;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Test;

public class DiscoveryTest extends Peers {

    @Test
    public void initializeFindsServicesOfferedBefore() throws Exception {
        Service printer = new Service("printer", "office", HERE, 631);
        Recorder ownHeard = new Recorder();
        peer(ownHeard).advertise(printer);
        // Waiting until the advertiser's own listener holds the printer ensures the advert went
        // out before the late peer exists, so the late peer can only learn of it through its own
        // initialize.
        await(() -> ownHeard.added.contains(printer));
        Recorder heard = new Recorder();
        MCastDiscovery late = peer(heard);
        await(() -> heard.added.contains(printer));
        assertEquals(Collections.singleton(printer), late.getServices("printer"));
    }

    @Test
    public void advertiseTellsPeersAndRenamesEqualServices() throws Exception {
        Recorder heard = new Recorder();
        MCastDiscovery other = peer(heard);
        MCastDiscovery own = peer(new Recorder());
        Service web = new Service("http", "web", HERE, 80);
        own.advertise(web);
        // Waiting until the other peer knows web gives its advertise a cached equal service to
        // clash with.
        await(() -> heard.added.contains(web));

        Service clash = new Service("http", "web", HERE, 80);
        other.advertise(clash);
        // The other peer already caches an equal service named web, so its own copy is renamed to
        // web2.
        assertEquals("web2", clash.getName());

        own.advertise(new Service("node", "node09", HERE, 7));
        Service second = new Service("node", "node09", HERE, 7);
        own.advertise(second);
        // No await precedes this, so a clash with a service the same peer advertised is found
        // without a multicast round trip. The trailing digits 09 are raised by one to give node10.
        assertEquals("node10", second.getName());
    }

    @Test
    public void discoverIsAnsweredWhileServicesAreAdvertised() throws Exception {
        Recorder ownHeard = new Recorder();
        MCastDiscovery own = peer(ownHeard);
        // Interleaving 30 adverts with discovers of the same type makes the answering thread run
        // while the advertised set grows. Each service has its own name and port, so none is
        // renamed or merged.
        for (int i = 0; i < 30; i++) {
            own.advertise(new Service("race", "r" + i, HERE, i));
            own.discover("race");
        }
        // the thread that answers the discovers hears each advert
        await(() -> ownHeard.added.size() == 30);
    }

    @Test
    public void removeTellsPeersAndLeavesTheirCache() throws Exception {
        Recorder heard = new Recorder();
        MCastDiscovery other = peer(heard);
        MCastDiscovery own = peer(new Recorder());
        Service ftp = new Service("ftp", "files", HERE, 21);
        own.advertise(ftp);
        await(() -> heard.added.contains(ftp));
        own.remove(ftp);
        await(() -> heard.removed.contains(ftp));
        // The empty result shows that the removal dropped the entry from the peer's cache and did
        // not only notify its listener.
        assertTrue(other.getServices("ftp").isEmpty());
    }

    @Test
    public void discoverOfOneTypeIsAnsweredWithThatTypeOnly() throws Exception {
        Recorder ownHeard = new Recorder();
        MCastDiscovery own = peer(ownHeard);
        Service web = new Service("http", "site", HERE, 80);
        own.advertise(web);
        own.advertise(new Service("smtp", "mail", HERE, 25));
        await(() -> ownHeard.added.size() == 2);
        // A separate socket on the group port sees the raw datagrams the peer sends. The 30 second
        // timeout makes receive throw rather than block forever.
        MulticastSocket group = new MulticastSocket(MCastDiscovery.MCAST_PORT);
        try {
            group.joinGroup(MCastDiscovery.MCAST_ADDRESS);
            group.setSoTimeout(30000);
            own.discover("http");
            int answers = 0;
            while (answers < 2) {
                // a second discover is the barrier: answers to the first come before its answers
                Object message = receive(group);
                // Messages of any other class are skipped.
                if (message instanceof NewServiceMessage) {
                    // Every answer in both rounds must be the http service, never the smtp one
                    // advertised beside it.
                    assertEquals(web, ((NewServiceMessage) message).getService());
                    // After the first answer a second discover is sent, and the loop ends at the
                    // second answer. Any smtp answer to the first discover would arrive before
                    // that and fail the check above.
                    if (++answers == 1) {
                        own.discover("http");
                    }
                }
            }
        } finally {
            group.close();
        }
    }

    private static Object receive(MulticastSocket group) throws Exception {
        // An 8192-byte buffer; a longer datagram would be cut to this size when received.
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        group.receive(packet);
        return SerializationUtils.getObject(packet.getData());
    }

    @Test
    public void getServicesReturnsACopyByType() throws Exception {
        Recorder heard = new Recorder();
        MCastDiscovery own = peer(heard);
        Service web = new Service("http", "www", HERE, 80);
        Service mail = new Service("smtp", "post", HERE, 25);
        own.advertise(web);
        own.advertise(mail);
        await(() -> heard.added.size() == 2);
        // The type "*" matches services of every type.
        assertEquals(2, own.getServices("*").size());
        assertEquals(Collections.singleton(mail), own.getServices("smtp"));
        // An unknown type gives an empty set rather than null.
        assertTrue(own.getServices("gopher").isEmpty());
        own.getServices("http").clear();
        own.getServices("*").clear();
        // Clearing both returned sets left the cache intact, so each call hands out a copy.
        assertEquals(Collections.singleton(web), own.getServices("http"));

        MCastDiscovery other = peer(new Recorder());
        long deadline = System.currentTimeMillis() + 30000;
        for (int i = 1; i <= 20; i++) {
            other.advertise(new Service("bulk", "b" + i, HERE, i));
            // copies are taken while the discovery thread adds to the cache
            while (own.getServices("*").size() < 2 + i) {
                assertTrue(System.currentTimeMillis() < deadline);
            }
        }
    }

    @Test
    public void removedListenerHearsNothingMore() throws Exception {
        Recorder gone = new Recorder();
        Recorder kept = new Recorder();
        MCastDiscovery other = peer(gone);
        // This listener removes itself from inside its own callback. The test checks that kept is
        // still told, and that once hears exactly one service.
        Recorder once = new Recorder() {
            public void newService(Service service) {
                super.newService(service);
                other.removeServiceListener(this);
            }
        };
        other.addServiceListener(once);
        other.addServiceListener(kept);
        // Returns true because gone was registered when the peer was built.
        assertTrue(other.removeServiceListener(gone));
        Service ssh = new Service("ssh", "shell", HERE, 22);
        peer(new Recorder()).advertise(ssh);
        await(() -> kept.added.contains(ssh));
        // gone was the first listener, yet it hears nothing after its removal.
        assertTrue(gone.added.isEmpty());
        assertEquals(Collections.singletonList(ssh), once.added);
    }

    @Test
    public void refreshDropsServicesNobodyAnswersFor() throws Exception {
        Recorder heard = new Recorder();
        MCastDiscovery other = peer(heard);
        Service live = new Service("db", "live", HERE, 5432);
        peer(new Recorder()).advertise(live);
        Service vanished = new Service("db", "vanished", HERE, 5433);
        // Sent as a raw datagram, so no peer stands behind this service to answer for it.
        sendToGroup(SerializationUtils.getObjectBytes(new NewServiceMessage(vanished)));
        await(() -> heard.added.contains(live) && heard.added.contains(vanished));

        // After refresh only services that someone answers for stay: live is answered by its
        // advertising peer, vanished is dropped and reported as removed.
        other.refresh();
        await(() -> heard.removed.contains(vanished));
        assertEquals(Collections.singleton(live), other.getServices("db"));
        assertFalse(heard.removed.contains(live));
    }

    @Test
    public void releaseWithdrawsOwnServicesAndClearsTheCache() throws Exception {
        Recorder heard = new Recorder();
        Recorder ownHeard = new Recorder();
        peer(heard);
        MCastDiscovery own = peer(ownHeard);
        Service first = new Service("game", "one", HERE, 1);
        Service second = new Service("game", "two", HERE, 2);
        own.advertise(first);
        own.advertise(second);
        // Both peers must know both services before release, so the removals can be matched
        // against the adds.
        await(() -> heard.added.size() == 2 && ownHeard.added.size() == 2);
        own.release();
        // Checked without waiting: release empties the cache before it returns.
        assertTrue(own.getServices("*").isEmpty());
        await(() -> heard.removed.size() == 2);
        // The other peer is told of removing exactly the services it was told were added.
        assertEquals(new HashSet<Service>(heard.added), new HashSet<Service>(heard.removed));
        // A second release, and a third in releasePeers, must complete without throwing.
        own.release();
    }
}
