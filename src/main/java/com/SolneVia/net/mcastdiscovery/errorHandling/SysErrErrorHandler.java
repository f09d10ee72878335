package com.SolneVia.net.mcastdiscovery.errorHandling;

/**
 * Simple implementation of ErrorHandler for printing to standard error stream.
 * 
 */
public class SysErrErrorHandler implements ErrorHandler {
  /**
   * Print the error message to standard error stream.
   * 
   * @param errormsg The error message
   */
  public void error(String errormsg) {
    System.err.println("Error: " + errormsg);
  }

  /**
   * Print the exception object to standard error stream.
   * 
   * @param exception The exception object
   */
  public void error(Throwable exception) {
    System.err.println("Error: " + exception.getLocalizedMessage());
  }

  /**
   * Print the warning message to standard error stream.
   * 
   * @param warning The warning message
   */
  public void warning(String warning) {
    System.err.println("Warning: " + warning);
  }

  /**
   * Print the exception object to standard error stream.
   * 
   * @param exception The exception object
   */
  public void warning(Throwable exception) {
    System.err.println("Warning: " + exception.getLocalizedMessage());
  }

  /**
   * Print the information message to standard error stream.
   * 
   * @param message The information message
   */
  public void info(String message) {
    System.err.println("Info: " + message);
  }

  /**
   * Print the exception object to standard error stream.
   * 
   * @param exception The exception object
   */
  public void info(Throwable exception) {
    System.err.println("Info: " + exception.getLocalizedMessage());
  }

  /**
   * Print the debug message to standard error stream.
   * 
   * @param message The debug message
   */
  public void debug(String message) {
    System.err.println("Debug: " + message);
  }

  /**
   * Print the exception object to standard error stream.
   * 
   * @param exception The exception object
   */
  public void debug(Throwable exception) {
    System.err.println("Debug: " + exception.getLocalizedMessage());
  }
}
