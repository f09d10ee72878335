package com.SolneVia.net.mcastdiscovery.messages;

import com.SolneVia.net.mcastdiscovery.MCDMessage;

/**
 * Message used to detect the existence of all <code>ServiceProvider</code>s regardless of
 * the type of service being provided. This message requests that all
 * <code>ServiceProvider</code>s report their <code>Service</code>s again indicating to
 * them to refresh their leases. Caution: This message can create contention on the network
 * if the service is busy.
 * 
 */
public final class RefreshRequestMessage implements MCDMessage {
  /**
   * For serialization
   */
  private static final long serialVersionUID = -5735639690141485091L;
}
