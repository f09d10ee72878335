package com.SolneVia.net.mcastdiscovery.errorHandling;

/**
 * Used for handling errors in a unique way
 * 
 */
public interface ErrorHandler {
  /**
   * Should be used to provide stopping (end of functionality) errors
   * 
   * @param errormsg Error message or description
   */
  void error(String errormsg);

  /**
   * Should be used to provide stopping (end of functionality) errors
   * 
   * @param exception Exception object
   */
  void error(Throwable exception);

  /**
   * Used for temporary non-stopping errors
   * 
   * @param warning Warning message or description
   */
  void warning(String warning);

  /**
   * Used for temporary non-stopping errors
   * 
   * @param exception Exception object
   */
  void warning(Throwable exception);

  /**
   * Used for tracking general functionality information
   * 
   * @param message Informative message or description
   */
  void info(String message);

  /**
   * Used for tracking general functionality information
   * 
   * @param exception Exception object
   */
  void info(Throwable exception);

  /**
   * Used for verbose information
   * 
   * @param message Verbose message or description
   */
  void debug(String message);

  /**
   * Used for verbose information
   * 
   * @param exception Exception object
   */
  void debug(Throwable exception);
}
