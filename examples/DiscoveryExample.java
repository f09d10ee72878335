/*
 * Starts a multicast discovery peer that prints each service it hears added or removed. After two
 * seconds it advertises one service built from the three arguments, if exactly three are given. It
 * then prints every known service about ten seconds after start and releases the peer.
 */
import com.SolneVia.net.mcastdiscovery.MCastDiscovery;
import com.SolneVia.net.mcastdiscovery.Service;
import com.SolneVia.net.mcastdiscovery.ServiceListener;
import com.SolneVia.net.mcastdiscovery.errorHandling.ErrorLevel;

/**
 * Finds the services on the LAN and, given type, name and port, offers one.
 * Run: java -cp target/classes examples/DiscoveryExample.java [type name port]
 */
public class DiscoveryExample {
    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        MCastDiscovery discovery = new MCastDiscovery();
        discovery.setErrorLevel(ErrorLevel.WARNING);
        discovery.addServiceListener(new ServiceListener() {
            public void newService(Service service) {
                System.out.println("new: " + service);
            }

            public void serviceRemoved(Service service) {
                System.out.println("removed: " + service);
            }
        });
        discovery.initialize();
        Thread.sleep(2000);
        if (args.length == 3) {
            Service service = new Service(args[0], args[1], Integer.parseInt(args[2]));
            discovery.advertise(service);
            // The printed name can differ from args[1], because advertise renames a service that
            // equals one already known.
            System.out.println("advertised as: " + service.getName());
        }
        // Sleeps only what is left of ten seconds counted from start, so the advertising branch
        // does not lengthen the run; Math.max keeps the delay from going negative.
        Thread.sleep(Math.max(0, 10000 - (System.currentTimeMillis() - start)));
        System.out.println("known: " + discovery.getServices("*"));
        discovery.release();
    }
}
