package com.SolneVia.net.mcastdiscovery;

import com.SolneVia.net.mcastdiscovery.errorHandling.ErrorHandler;
import com.SolneVia.net.mcastdiscovery.errorHandling.ErrorLevel;
import com.SolneVia.net.mcastdiscovery.errorHandling.ErrorLevelHandler;
import com.SolneVia.net.mcastdiscovery.errorHandling.NullErrorHandler;
import com.SolneVia.net.mcastdiscovery.errorHandling.SysErrErrorHandler;
import com.SolneVia.net.mcastdiscovery.messages.DiscoverMessage;
import com.SolneVia.net.mcastdiscovery.messages.NewServiceMessage;
import com.SolneVia.net.mcastdiscovery.messages.RefreshRequestMessage;
import com.SolneVia.net.mcastdiscovery.messages.RemoveServiceMessage;
import com.SolneVia.util.SerializationUtils;
import com.SolneVia.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Main class providing the multicast discovery service.
 */
public final class MCastDiscovery {

    /**
     * Multicast address used by this protocol
     */
    public static final InetAddress MCAST_ADDRESS;
    /**
     * Multicast port used by this protocol
     */
    public static final int MCAST_PORT = 1897;

    static {
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName("227.34.166.74");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		MCAST_ADDRESS = addr;
    }

    private DiscoveryThread discoveryThread;
    transient private ErrorHandler errorHandler = new ErrorLevelHandler(new SysErrErrorHandler(), ErrorLevel.DEBUG);
    private List<ServiceListener> serviceListeners = new CopyOnWriteArrayList<ServiceListener>();
    private volatile Map<String, Set<Service>> services = new ConcurrentHashMap<String, Set<Service>>();
    private Set<Service> myServices = new CopyOnWriteArraySet<Service>();

    /**
     * Initializes all necessary data structures and start the discovery sequence.
     *
     * @throws IOException Thrown if unable to send search request.
     */
    public void initialize() throws IOException {
        discoveryThread = new DiscoveryThread(this);
        new Thread(discoveryThread).start();
        discover();
    }

    /**
     * Releases all resources used by this instance. This method is automatically invoked
     * when this instance is finalized. Any services offered by this instance are
     * removed from the network. This method may be called multiple times.
     */
    public void release() {
        unregisterMyServices();
        if (discoveryThread != null) {
            discoveryThread.end();
        }
        discoveryThread = null;
        myServices.clear();
        services.clear();
    }

    /**
     * Allows the specified service to be broadcast to the network. If the service name specified
     * conflicts with a known service, the name is changed by incrementing or appending a number
     * at the end. The name assigned to the service can be accessed by calling
     * <code>service.getName()</code> after this method call has been completed.
     *
     * @param service      The service being offered.
     * @throws IOException Thrown if unable to broadcast the service advertisement.
     */
    public void advertise(Service service) throws IOException {

        // get a unique name for this service
        while (serviceExists(service)) {
            incrementService(service);
        }

        myServices.add(service);

        // advertise the service
        sendObject(new NewServiceMessage(service));
    }

    /**
     * Broadcasts the removal of the specified service and removes it from the
     * local services.
     *
     * @param service      The service being removed.
     * @throws IOException Thrown if unable to broadcast the service removal.
     */
    public void remove(Service service) throws IOException {
        sendObject(new RemoveServiceMessage(service));
        myServices.remove(service);
    }

    /**
     * Initiates a lookup of all services of all types asynchronously. This method
     * returns immediately. To determine when the result is ready, add a
     * <code>ServiceListener</code> to this instance by calling
     * <code>addServiceListener(ServiceListener)</code>.
     *
     * @throws IOException Thrown if unable to send search request.
     */
    public void discover() throws IOException {
        discover("*");
    }

    /**
     * Initiates a lookup of all services being advertised on the local subnet
     * of the specified type asynchronously. This method returns immediately.
     * To determine when the result is ready, add a
     * <code>ServiceListener</code> to this instance by calling
     * <code>addServiceListener(ServiceListener)</code>.
     *
     * @param type         The type of service to discover.
     * @throws IOException Thrown if unable to send search request.
     */
    public void discover(String type) throws IOException {
        sendObject(new DiscoverMessage(type));
    }

    /**
     * Adds the specified service listener to the list of registered listeners.
     * When changes in service are discovered on the local network, all
     * registered listeners are notified of the update.
     */
    public void addServiceListener(ServiceListener l) {
        serviceListeners.add(l);
    }

    /**
     * Removes the specified service listener from the list of registered listeners. If
     * the listener is not in the list, nothing happens.
     *
     * @return <code>true</code> if the listener was removed false if it was not.
     */
    public boolean removeServiceListener(ServiceListener l) {
        return serviceListeners.remove(l);
    }

    /**
     * <p>Sets the error handler used by this instance. Only errors with a severity
     * equal to or greater than the specified level will be passed on to the
     * <code>ErrorHandler</code> associated with this instance.
     *
     * @param handler The error handler to use with this instance. If
     *                <code>null</code>, all errors are discarded.
     * @param level   The minimum severity level of error messages passed on to
     *                this handler. If <code>level</code> is <code>null</code>, no errors
     *                will be passed on to <code>handler</code>.
     */
    public void setErrorHandler(ErrorHandler handler, ErrorLevel level) {
        if ((handler != null) && (level != null)) {
            errorHandler = new ErrorLevelHandler(handler, level);
        } else {
            errorHandler = new NullErrorHandler();
        }
    }

    /**
     * Returns the <code>ErrorHandler</code> being used to receive messages
     * from the error reporting mechanism.
     *
     * @return The <code>ErrorHandler</code> assigned to this instance.
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Sets the <code>ErrorLevel</code> being used to filter messages from the error
     * reporting mechanism.
     *
     * @param level The minimum severity level of error messages passed on to
     *              the error handler associated with this instance.
     */
    public void setErrorLevel(ErrorLevel level) {
        if (errorHandler instanceof ErrorLevelHandler) {
            ((ErrorLevelHandler) errorHandler).setErrorLevel(level);
        }
    }

    /**
     * Returns the set of known services of the specified type, or of all types if
     * <code>type</code> is <code>"*"</code>. If there are no known services of the
     * specified type, this method returns an empty set. The discovery service caches
     * all services it discovers, so the returned set is a copy of the cache's current
     * state. The discovery service uses the <code>ServiceListener</code> constructs to
     * notify client code when the cache's state has changed.
     *
     * @param type The type of services to retrieve.
     * @return A <code>Set</code> of services discovered.
     */
    public Set<Service> getServices(String type) {

        if ("*".equals(type)) {
            Set<Service> s = new HashSet<Service>();
            for (Set<Service> ss : services.values()) {
                s.addAll(ss);
            }
            return s;
        } else if (services.get(type) == null) {
            return new HashSet<Service>();
        } else {
            Set<Service> s = new HashSet<Service>();
            s.addAll(services.getOrDefault(type, Collections.<Service>emptySet()));
            return s;
        }
    }

    protected void newService(Service s) {
        if (!services.containsKey(s.getType())) {
            services.put(s.getType(), new CopyOnWriteArraySet<Service>());
        }
        if (services.get(s.getType()).add(s)) {
            notifyNewService(s);
        }
    }

    protected void serviceRemoved(Service s) {
        myServices.remove(s);
        if (services.containsKey(s.getType())) {
            if (services.getOrDefault(s.getType(), Collections.<Service>emptySet()).remove(s)) {
                notifyDroppedService(s);
            }
            if (services.getOrDefault(s.getType(), Collections.<Service>emptySet()).isEmpty()) {
                services.remove(s.getType());
            }
        }
    }

    protected void notifyDroppedService(Service s) {
        for (ServiceListener l : serviceListeners) {
            l.serviceRemoved(s);
        }
    }

    protected void notifyNewService(Service s) {
        for (ServiceListener l : serviceListeners) {
            l.newService(s);
        }
    }

    protected void refresh() throws IOException {
        sendObject(new RefreshRequestMessage());
    }

    protected void sendObject(Serializable obj) throws IOException {
        sendMessage(SerializationUtils.getObjectBytes(obj), MCAST_ADDRESS);
    }

    private boolean serviceExists(Service s) {
        return  myServices.contains(s) ||
                services.getOrDefault(s.getType(), Collections.<Service>emptySet()).contains(s);
    }

    private void incrementService(Service s) {
        String[] parts = StringUtils.captureRegExp("(.*?)(\\d+)$", s.getName());
        if (parts.length > 0) {
            String namePart = ((parts.length == 1) ? "" : parts[0]);
            String numberPart = parts[parts.length - 1];
            int n;
            try {
                n = Integer.parseInt(numberPart) + 1;
            } catch (NumberFormatException e) {
                n = 2;
            }
            String format = "%0"+numberPart.length()+"d";
            s.setName(namePart + String.format(format, n));
        } else {
            s.setName(s.getName()+"2");
        }
    }

    private void sendMessage(byte[] data, InetAddress addr) throws IOException {
        DatagramSocket sock = new DatagramSocket();
        try {
            DatagramPacket pack = new DatagramPacket(data, data.length, addr, MCAST_PORT);
            sock.send(pack);
        } finally {
            sock.close();
        }
    }

    protected Set<Service> getMyServices() {
        return Collections.unmodifiableSet(myServices);
    }

    private void unregisterMyServices() {
        // iterate over a copy, remove() modifies myServices
        for (Service myService : new HashSet<Service>(myServices)) {
            try {
                remove(myService);
            } catch (IOException e) {
                errorHandler.warning("Could not remove service: " + myService);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    protected void setServices(Map<String, Set<Service>> refreshServices) {
        services = refreshServices;
    }
}
