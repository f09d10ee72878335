/*
 * Runs the receive loop for an MCastDiscovery instance on its own thread. It listens on the
 * multicast group, deserializes each datagram through a class filter, and hands it to the
 * new/remove, discover or refresh handlers. Between packets it sends a refresh request on a fixed
 * schedule and collects the replies into a new map. Once the collection window closes, that map
 * becomes the service cache and listeners hear about the difference. end() only clears the flag,
 * so the socket is left and closed when run() next wakes.
 */
package com.SolneVia.net.mcastdiscovery;

import com.SolneVia.net.mcastdiscovery.messages.DiscoverMessage;
import com.SolneVia.net.mcastdiscovery.messages.NewServiceMessage;
import com.SolneVia.net.mcastdiscovery.messages.RefreshRequestMessage;
import com.SolneVia.net.mcastdiscovery.messages.RefreshServiceMessage;
import com.SolneVia.net.mcastdiscovery.messages.RemoveServiceMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DiscoveryThread implements Runnable {

    /**
     * Five minutes, in milliseconds, between refresh requests sent by this node.
     */
    private static final int REFRESH_REQUEST_FREQUENCY = 300000;
    /**
     * Milliseconds after a refresh request during which replies are gathered before the gathered
     * map replaces the cache.
     */
    private static final int REFRESH_TIMEOUT = 10000;
    /**
     * Receive buffer length; it also caps array sizes in the deserialization filter.
     */
    private static final int MAX_BUFFER_SIZE = 8192;
    // a datagram may hold only a message, its service and the service's addresses
    private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter("maxarray=" + MAX_BUFFER_SIZE
            + ";com.SolneVia.net.mcastdiscovery.Service;com.SolneVia.net.mcastdiscovery.messages.*"
            + ";java.net.InetAddress;java.net.Inet4Address;java.net.Inet6Address;!*");
    private MCastDiscovery mcast;
    /**
     * Volatile because end() is called from a thread other than the one running the loop.
     */
    private volatile boolean running = true;
    private long timeOfLastRefresh = System.currentTimeMillis();
    /**
     * Zero means no refresh collection is pending; otherwise it is the absolute time in
     * milliseconds at which collection ends.
     */
    private long refreshTimeout = 0;
    /**
     * Services gathered from refresh replies, keyed by type, until handleRefresh hands the map to
     * MCastDiscovery.setServices.
     */
    private Map<String, Set<Service>> refreshServices = new ConcurrentHashMap<String, Set<Service>>();

    private MulticastSocket msock;

    public DiscoveryThread(MCastDiscovery mcast) {
        this.mcast = mcast;
        // join before initialize() sends its discover, so the answers are heard
        try {
            msock = new MulticastSocket(MCastDiscovery.MCAST_PORT);
            msock.joinGroup(MCastDiscovery.MCAST_ADDRESS);
        } catch (IOException e) {
            // Clearing the flag keeps run() out of the loop; if the socket was created, run()
            // still leaves the group and closes it.
            running = false;
            mcast.getErrorHandler().error(e);
        }
    }

    public void end() {
        running = false;
    }

    public void run() {
        timeOfLastRefresh = System.currentTimeMillis();
        // Socket creation failed in the constructor, so there is nothing to listen on or close.
        if (msock == null) {
            return;
        }
        try {
            // Without a timeout, receive would block until traffic arrives, and neither end() nor
            // the refresh timers would be noticed.
            msock.setSoTimeout(5000);
        } catch (SocketException e) {
            mcast.getErrorHandler().warning("Failed to set timeout on socket - continuing anyway.");
        }

        while (running) {
            // Refresh timing is checked on every pass, and a pass happens at least once per socket
            // timeout because getAPacket returns null on timeout.
            handleRefresh();
            handleThePacket(getAPacket(msock));
        }

        try {
            msock.leaveGroup(MCastDiscovery.MCAST_ADDRESS);
        } catch (IOException e) {
            mcast.getErrorHandler().info("Failed to leave the multicast group (socket closed anyway).");
        }
        msock.close();
    }

    /**
     * Returns null on timeout or error so the caller simply goes round the loop again.
     */
    private DatagramPacket getAPacket(MulticastSocket msock) {
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            msock.receive(packet);
            return packet;
        } catch (SocketTimeoutException e) {
            mcast.getErrorHandler().debug("Socket timeout (this is normal).");
            return null;
        } catch (IOException e) {
            mcast.getErrorHandler().warning("Failed to receive data packet.");
            return null;
        }
    }

    private void handleThePacket(DatagramPacket packet) {
        if (packet == null) {
            return;
        }

        Object message;
        try {
            // The whole buffer is read, not just the packet length; readObject stops at the end of
            // the first object, so any unused trailing bytes are ignored.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(packet.getData()));
            // The filter must be set before readObject; a rejected class throws, and the packet is
            // reported as an unrecognized message.
            in.setObjectInputFilter(MESSAGE_FILTER);
            message = in.readObject();
        } catch (Exception e) {
            mcast.getErrorHandler().info("Unrecognized message received.");
            return;
        }

        // Each handler returns true only when it recognizes the message's class, so the chain
        // stops at the first match.
        if (!(handleNewOrRemovedServicesMessages(message) || handleDiscoverMessages(message) || handleRefreshMessages(message))) {
            mcast.getErrorHandler().info("Unrecognized message received.");
        }
    }

    private boolean handleNewOrRemovedServicesMessages(Object message) {
        if (message instanceof NewServiceMessage) {
            mcast.newService(((NewServiceMessage) message).getService());
        } else if (message instanceof RemoveServiceMessage) {
            mcast.serviceRemoved(((RemoveServiceMessage) message).getService());
        } else {
            return false;
        }
        return true;
    }

    private boolean handleDiscoverMessages(Object message) {
        if (message instanceof DiscoverMessage) {
            String type = ((DiscoverMessage) message).getType();
            // A null type sends no answers but still counts as a recognized message.
            if (type != null) {

                // see if I'm offering this service
                for (Service service : mcast.getMyServices()) {
                    // "*" matches every own service; otherwise the types must match exactly, so a
                    // discover for "printer" is answered only by services of type "printer".
                    if (!("*".equals(type) || type.equals(service.getType()))) {
                        continue;
                    }

                    // offer the service
                    try {
                        mcast.sendObject(new NewServiceMessage(service));
                    } catch (IOException e) {
                        mcast.getErrorHandler().warning("Failed to send discovery response.");
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }

    private boolean handleRefreshMessages(Object message) {
        if (message instanceof RefreshRequestMessage) {

            // refresh all my services
            timeOfLastRefresh = System.currentTimeMillis();
            // A request from any node restarts this node's periodic timer and opens a collection
            // window that closes REFRESH_TIMEOUT later.
            refreshTimeout = timeOfLastRefresh + REFRESH_TIMEOUT;
            // start a new map; the previous one may now be in use as the service cache
            refreshServices = new ConcurrentHashMap<String, Set<Service>>();
            for (Service service : mcast.getMyServices()) {
                try {
                    mcast.sendObject(new RefreshServiceMessage(service));
                } catch (IOException e) {
                    mcast.getErrorHandler().warning("Failed to send refresh response.");
                }
            }
        } else if (message instanceof RefreshServiceMessage) {
            Service service = ((RefreshServiceMessage) message).getService();
            // A type seen for the first time gets its own set; repeated replies collapse because
            // Service defines equals and hashCode.
            if (!refreshServices.containsKey(service.getType())) {
                refreshServices.put(service.getType(), new CopyOnWriteArraySet<Service>());
            }
            refreshServices.get(service.getType()).add(service);
        } else {
            return false;
        }
        return true;
    }

    private void handleRefresh() {

        // time to refresh?
        if (System.currentTimeMillis() - timeOfLastRefresh > REFRESH_REQUEST_FREQUENCY) {
            // The timer is reset before sending, so a failed send is not retried on every pass of
            // the loop.
            timeOfLastRefresh = System.currentTimeMillis();
            try {
                mcast.refresh();
            } catch (IOException e) {
                mcast.getErrorHandler().warning("Failed to send refresh request.");
            }
        }

        // check refresh timeout
        if (refreshTimeout != 0 && System.currentTimeMillis() > refreshTimeout) {
            refreshTimeout = 0;
            // getServices("*") returns a new set each time, so editing these snapshots leaves the
            // cache untouched.
            Set<Service> oldServices = mcast.getServices("*");
            // After this call the map is shared as the cache, which is why a later refresh request
            // allocates a new one.
            mcast.setServices(refreshServices);
            Set<Service> newServices = mcast.getServices("*");

            // notify of dropped services
            Set<Service> keptServices = mcast.getServices("*");
            // For example, old {A,B} and new {B,C} give kept {B}, dropped {A} and added {C}.
            keptServices.retainAll(oldServices);
            oldServices.removeAll(keptServices);
            newServices.removeAll(keptServices);
            for (Service service : oldServices) {
                mcast.notifyDroppedService(service);
            }

            // notify of new services
            for (Service service : newServices) {
                mcast.notifyNewService(service);
            }
        }
    }
}
