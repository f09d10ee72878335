package com.SolneVia.net.mcastdiscovery;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Instances of this class represent a service announcement, either coming or
 * going. You will get this object through the service discovery callbacks and
 * you will use this object when you advertise a service.
 * <br><br>
 * <blockquote>
 * <ul>
 *   <li><b>type</b> - Describes the service being provided in a general
 *     category. This should be used to group by service type. Types are case
 *     sensitive.</li>
 *   <li><b>name</b> - A readable name describing the specific Service - used
 *     to filter results within a type. Names are case sensitive.
 *   <li><b>port</b> - The port at which the service is expected.
 *   <li><b>addresses</b> - The service may be reachable on these addresses.
 *     Some or all of these addresses may be unreachable from certain points
 *     on the network.
 * </ul>
 * </blockquote>
 * The implementation makes no attempt to validate the configuration of a
 * service instance object.
 */
public final class Service implements Serializable {

    private static final long serialVersionUID = 2737482011471211406L;
    private String type;
    private String name;
    private int port;
    private InetAddress[] addresses;

    /**
     * Creates a new instance of Service with port zero, advertised on all
     * the host's non-loopback addresses.
     *
     * @param type      Type of the Service - <code>null</code> is treated as empty
     * @param name      Name of the Service - <code>null</code> is treated as empty
     * @throws IOException Thrown if there is a problem determining the system's local addresses.
     */
    public Service(String type, String name) throws IOException {
        this(type, name, 0);
    }

    /**
     * Creates a new instance of Service, advertised on all the host's
     * non-loopback addresses.
     *
     * @param type      Type of the Service - <code>null</code> is treated as empty
     * @param name      Name of the Service - <code>null</code> is treated as empty
     * @param port      The port to advertise
     * @throws IOException Thrown if there is a problem determining the system's local addresses.
     */
    public Service(String type, String name, int port) throws IOException {
        this(type, name, getLocalAddresses(), port);
    }

    /**
     * Creates a new instance of Service with port zero.
     *
     * @param type      Type of the Service - <code>null</code> is treated as empty
     * @param name      Name of the Service - <code>null</code> is treated as empty
     * @param addresses Addresses of the Service - if <code>null</code>, the host's
     *                  non-loopback addresses are used
     * @throws IOException Thrown if there is a problem determining the system's local addresses.
     */
    public Service(String type, String name, InetAddress[] addresses) throws IOException {
        this(type, name, addresses, 0);
    }

    /**
     * Creates a new instance of Service.
     *
     * @param type      Type of the Service - <code>null</code> is treated as empty
     * @param name      Name of the Service - <code>null</code> is treated as empty
     * @param addresses Addresses of the Service - if <code>null</code>, the host's
     *                  non-loopback addresses are used
     * @param port      The port to advertise
     * @throws IOException Thrown if there is a problem determining the system's local addresses.
     */
    public Service(String type, String name, InetAddress[] addresses, int port) throws IOException {
        this.type = (type == null) ? "" : type;
        this.name = (name == null) ? "" : name;
        this.addresses = (addresses == null) ? getLocalAddresses() : addresses;
        this.port = port;
    }

    /**
     * Returns the addresses of the <code>Service</code>.
     *
     * @return An array containing addresses of this service.
     */
    public InetAddress[] getAddresses() {
        return addresses;
    }

    /**
     * Returns the name of the <code>Service</code>. The name of the service
     * may have been modified to guarantee uniqueness on the network when it
     * was advertised.
     *
     * @return The name of the service.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the port number being advertised for the service.
     *
     * @return The port being advertised.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the type of the <code>Service</code>.
     *
     * @return The type of the <code>Service</code> object.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns <code>true</code> if the supplied argument is equal in value to
     * this <code>Service</code>; otherwise <code>false</code>.
     *
     * @param obj <code>Object</code> to be checked for equality.
     * @return <code>true</code> if equal otherwise <code>false</code>.
     * @see Object#equals
     */
    public boolean equals(Object obj) {

        // null and class mismatches are not equal
        if ((obj == null) || !obj.getClass().equals(this.getClass())) {
            return false;
        }

        Service s = (Service) obj;

        // check type
        if (!getType().equals(s.getType())) {
            return false;
        }

        // check name
        if (!getName().equals(s.getName())) {
            return false;
        }

        // check port
        if (getPort() != s.getPort()) {
            return false;
        }

        // check addresses
        if (!Arrays.equals(getAddresses(), s.getAddresses())) {
            return false;
        }

        // things seem to be equal
        return true;
    }

    /**
     * Returns a hash code for this <code>Service</code>.
     *
     * @return Hash code of this object
     * @see Object#hashCode
     */
    public int hashCode() {

        int addressesHash = 0;
        for (InetAddress address : addresses) {
            addressesHash += address.hashCode();
        }

        // sum of type, addresses and port
        return type.hashCode() + addressesHash + port;
    }

    /**
     * Returns a <code>String</code> representation of this <code>Service</code>.
     *
     * @return String description of <code>Service</code>.
     * @see Object#toString
     */
    public String toString() {
        StringBuffer answer = new StringBuffer(this.getClass().getSimpleName());
        answer.append(": type=").append(getType());
        answer.append(", name=").append(getName());
        answer.append(", port=").append(getPort());
        for (InetAddress adr : getAddresses()) {
			answer.append(", address=").append(adr.getHostAddress());
		}
        return answer.toString();
    }

    protected void setName(String name) {
        this.name = name;
    }

    private static InetAddress[] getLocalAddresses() throws IOException {

        List<InetAddress> addresses = new ArrayList<InetAddress>();

        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

        while (networkInterfaces.hasMoreElements()) {
            for (Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses(); inetAddresses.hasMoreElements();) {
                InetAddress addr = inetAddresses.nextElement();
                if (addr.isLoopbackAddress()) continue;
                addresses.add(addr);
            }
        }

        return addresses.toArray(new InetAddress[0]);
    }
}
