package com.SolneVia.net.mcastdiscovery.errorHandling;

/**
 * Throws errors into space.
 * 
 */
public class NullErrorHandler implements ErrorHandler {
  /**
   * Nulls the error message
   * 
   * @param errormsg Error message
   */
  public void error(String errormsg) {}

  /**
   * Nulls the exception object
   * 
   * @param exception Exception object
   */
  public void error(Throwable exception) {}

  /**
   * Nulls the warning message
   * 
   * @param warning Warning message
   */
  public void warning(String warning) {}

  /**
   * Nulls the exception object
   * 
   * @param exception Exception object
   */
  public void warning(Throwable exception) {}

  /**
   * Nulls the information message
   * 
   * @param message Information message
   */
  public void info(String message) {}

  /**
   * Nulls the exception object
   * 
   * @param exception Exception object
   */
  public void info(Throwable exception) {}

  /**
   * Nulls the debug message
   * 
   * @param message Debug message
   */
  public void debug(String message) {}

  /**
   * Nulls the exception object
   * 
   * @param exception Exception object
   */
  public void debug(Throwable exception) {}
}
