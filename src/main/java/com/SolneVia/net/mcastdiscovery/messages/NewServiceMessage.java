package com.SolneVia.net.mcastdiscovery.messages;

import com.SolneVia.net.mcastdiscovery.MCDMessage;
import com.SolneVia.net.mcastdiscovery.Service;

/**
 * MCDMessage received by listener when a new <code>Service</code> is detected on the
 * channel.
 * 
 */
public final class NewServiceMessage implements MCDMessage {

  /**
   * For serialization
   */
  private static final long serialVersionUID = -6274743201901107318L;

  /**
   * The new service
   */
  private Service service;

  /**
   * Creates a new NewServiceMessage with a service.
   * 
   * @param service Service that was detected
   */
  public NewServiceMessage(Service service) {
    this.service = service;
  }

  /**
   * @return The new service
   */
  public Service getService() {
    return service;
  }
}
