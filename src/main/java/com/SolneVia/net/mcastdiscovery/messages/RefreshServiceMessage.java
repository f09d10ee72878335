package com.SolneVia.net.mcastdiscovery.messages;

import com.SolneVia.net.mcastdiscovery.MCDMessage;
import com.SolneVia.net.mcastdiscovery.Service;

/**
 * MCDMessage received by listener when an existing <code>Service</code> is detected on the
 * channel.
 * 
 */
public final class RefreshServiceMessage implements MCDMessage {
  /**
   * For serialization
   */
  private static final long serialVersionUID = -3214382768865293359L;

  /**
   * The Service in question
   */
  private Service service;

  /**
   * Creates a new RefreshServiceMessage with a service.
   * 
   * @param service Service that was detected
   */
  public RefreshServiceMessage(Service service) {
    this.service = service;
  }

  /**
   * @return The service query
   */
  public Service getService() {
    return service;
  }
}
