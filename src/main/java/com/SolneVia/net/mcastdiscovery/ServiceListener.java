package com.SolneVia.net.mcastdiscovery;

/**
 * Objects implementing this interface are given notification of services
 * appearing on or disappearing from the local network. These listener methods
 * may be called from the discovery thread.
 */
public interface ServiceListener {

    /**
     * Called by a <code>MCastDiscovery</code> instance when a new service
     * has been discovered.
     *
     * @param service The <code>Service</code> object encapsulating the
     *                service discovered.
     */
    void newService(Service service);

    /**
     * Called by a <code>MCastDiscovery</code> instance when a service is no
     * longer available.
     *
     * @param service The <code>Service</code> object encapsulating the
     *                service no longer available.
     */
    void serviceRemoved(Service service);


}
