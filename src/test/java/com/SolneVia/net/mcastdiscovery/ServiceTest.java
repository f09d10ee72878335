/*
 * Checks that Service equality and hash code cover type, name, port and address list. An equal but
 * separate address array still gives equal services, while changing any one of the four, including
 * an empty address array, makes them unequal.
 */
package com.SolneVia.net.mcastdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.InetAddress;
import org.junit.Test;

public class ServiceTest {

    @Test
    public void equalityCoversTypeNamePortAndAddresses() throws Exception {
        InetAddress[] here = {InetAddress.getByName("10.1.2.3")};
        Service web = new Service("http", "web", here, 80);
        assertEquals(web, new Service("http", "web", new InetAddress[] {InetAddress.getByName("10.1.2.3")}, 80));
        assertEquals(web.hashCode(), new Service("http", "web", here, 80).hashCode());
        assertNotEquals(web, new Service("ftp", "web", here, 80));
        assertNotEquals(web, new Service("http", "www", here, 80));
        assertNotEquals(web, new Service("http", "web", here, 8080));
        assertNotEquals(web, new Service("http", "web", new InetAddress[] {InetAddress.getByName("10.1.2.4")}, 80));
        assertNotEquals(web, new Service("http", "web", new InetAddress[0], 80));
    }
}
