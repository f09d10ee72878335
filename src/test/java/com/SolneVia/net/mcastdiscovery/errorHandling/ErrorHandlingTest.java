/*
 * Tests how problems are reported through ErrorHandler. Log records each call as its kind and
 * text, and NoMessage is a serializable non-message that flags when it is deserialized. One test
 * sends stray datagrams to a live peer and checks they reach the handler at INFO but not at
 * WARNING. Another drives ErrorLevelHandler directly at every level, and the last checks that a
 * null handler or a null level drops all reports.
 */
package com.SolneVia.net.mcastdiscovery.errorHandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SolneVia.net.mcastdiscovery.MCastDiscovery;
import com.SolneVia.net.mcastdiscovery.Peers;
import com.SolneVia.net.mcastdiscovery.Service;
import com.SolneVia.util.SerializationUtils;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class ErrorHandlingTest extends Peers {

  /** Records each call as its kind and text. */
  static class Log implements ErrorHandler {
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public void error(String m) { calls.add("error " + m); }
    public void error(Throwable e) { calls.add("error " + e.getMessage()); }
    public void warning(String m) { calls.add("warning " + m); }
    public void warning(Throwable e) { calls.add("warning " + e.getMessage()); }
    public void info(String m) { calls.add("info " + m); }
    public void info(Throwable e) { calls.add("info " + e.getMessage()); }
    public void debug(String m) { calls.add("debug " + m); }
    public void debug(Throwable e) { calls.add("debug " + e.getMessage()); }
  }

  /** A serializable object that is no message; records whether it was read. */
  static class NoMessage implements Serializable {
    /**
     * Volatile because readObject would run on the peer's receiving thread while the test thread
     * reads the flag.
     */
    static volatile boolean read;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      read = true;
    }
  }

  @Test
  public void strayDatagramIsReportedAsInfoUntilTheLevelIsRaised() throws Exception {
    Log log = new Log();
    Recorder heard = new Recorder();
    MCastDiscovery peer = peer(heard);
    peer.setErrorHandler(log, ErrorLevel.INFO);
    sendToGroup("no message".getBytes("UTF-8"));
    sendToGroup(SerializationUtils.getObjectBytes(new NoMessage()));
    // Both a raw text datagram and a serialized non-message give the same info text, so the count
    // must reach two.
    await(() -> Collections.frequency(log.calls, "info Unrecognized message received.") == 2);
    // only the messages' own classes are read from the group
    assertFalse(NoMessage.read);

    peer.setErrorLevel(ErrorLevel.WARNING);
    // Cleared after the level change, so only reports on the next datagram are counted.
    log.calls.clear();
    sendToGroup("no message".getBytes("UTF-8"));
    // the thread handles datagrams in order: once the advert is heard, the stray one was handled
    Service marker = new Service("marker", "after", HERE, 1);
    peer.advertise(marker);
    await(() -> heard.added.contains(marker));
    // The stray datagram, handled before the marker, gave no report at WARNING.
    assertEquals(Collections.emptyList(), log.calls);
  }

  @Test
  public void levelHandlerPassesEachKindAtOrAboveItsLevel() {
    Throwable t = new Exception("x");
    for (ErrorLevel level : ErrorLevel.values()) {
      Log log = new Log();
      ErrorHandler h = new ErrorLevelHandler(log, level);
      // Calls each of the eight methods once, in the order error, warning, info, debug. Log stores
      // getMessage for throwables, so both forms record "kind x".
      h.error(t); h.error("x"); h.warning(t); h.warning("x");
      h.info(t); h.info("x"); h.debug(t); h.debug("x");
      List<String> expected = new ArrayList<String>();
      for (String kind : Arrays.asList("error", "warning", "info", "debug")) {
        // The expected list holds two "kind x" entries in the same order for each kind whose
        // getValue is not above the level's. This also checks that the handler forwards calls in
        // order.
        if (ErrorLevel.valueOf(kind.toUpperCase()).getValue() <= level.getValue()) {
          expected.addAll(Arrays.asList(kind + " x", kind + " x"));
        }
      }
      // The level's name labels the failure so the failing level is shown.
      assertEquals(level.name(), expected, log.calls);
    }
  }

  @Test
  public void noHandlerOrNoLevelDropsEverything() {
    MCastDiscovery discovery = new MCastDiscovery();
    Log log = new Log();
    discovery.setErrorHandler(log, null);
    // A handler is still returned with a null level, and it passes nothing to log.
    discovery.getErrorHandler().error("dropped");
    assertTrue(log.calls.isEmpty());
    discovery.setErrorHandler(null, ErrorLevel.DEBUG);
    // With a null handler, reports must be dropped without throwing.
    discovery.getErrorHandler().error("dropped");
    discovery.getErrorHandler().debug(new Exception("dropped"));
  }
}
