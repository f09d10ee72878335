package com.SolneVia.net.mcastdiscovery.errorHandling;

/**
 * Describes the amount of reporting from a {@link ErrorHandler}
 * 
 * 
 */
public enum ErrorLevel {

  DEBUG(8), INFO(6), WARNING(4), ERROR(2), NONE(0);

  private final int value;

  private ErrorLevel(int value) {
    this.value = value;
  }

  /**
   * @return The value assigned to this instance of error level
   */
  public int getValue() {
    return value;
  }
}
