package com.SolneVia.net.mcastdiscovery.messages;

import com.SolneVia.net.mcastdiscovery.MCDMessage;
import com.SolneVia.net.mcastdiscovery.Service;

/**
 * MCDMessage received by listener when a <code>Service</code> is about to be removed from
 * the channel.
 * 
 */
public final class RemoveServiceMessage implements MCDMessage {
  /**
   * For serialization
   */
  private static final long serialVersionUID = -6364818964480111725L;

  /**
   * Service about to be removed.
   */
  private Service service;

  /**
   * Creates a new RemoveServiceMessage object.
   * 
   * @param service The service about to be removed.
   */
  public RemoveServiceMessage(Service service) {
    this.service = service;
  }

  /**
   * @return The service about to be removed.
   */
  public Service getService() {
    return service;
  }
}
