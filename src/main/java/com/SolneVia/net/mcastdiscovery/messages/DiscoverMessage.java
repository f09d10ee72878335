package com.SolneVia.net.mcastdiscovery.messages;

import com.SolneVia.net.mcastdiscovery.MCDMessage;

/**
 * MCDMessage used to discover existence of any <code>ServiceProvider</code>s that provide a
 * certain service type of <code>Service</code>.
 * 
 */
public final class DiscoverMessage implements MCDMessage {
  /**
   * For serialization
   */
  private static final long serialVersionUID = 6782511478778453662L;

  /**
   * Type of service for which to listen.
   */
  private String type;

  /**
   * Creates a new DiscoverMessage object with a service type of "*".
   */
  public DiscoverMessage() {
    this("*");
  }

  /**
   * Creates a new DiscoverMessage object with a specific type of service for which to
   * listen.
   * 
   * @param type Type of service
   */
  public DiscoverMessage(String type) {
    this.type = type;
  }

  /**
   * @return Type of service for which to listen.
   */
  public String getType() {
    return type;
  }
}
