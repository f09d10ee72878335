package com.SolneVia.net.mcastdiscovery.errorHandling;

/**
 * Decorator to handle error logging and filtering
 * 
 */
public final class ErrorLevelHandler implements ErrorHandler {

  /**
   * Class corresponding {@link ErrorLevel}
   */
  private ErrorLevel level;

  /**
   * Class handling {@link ErrorHandler}
   */
  private ErrorHandler handler;

  /**
   * Class corresponding initializing constructor
   */
  public ErrorLevelHandler(ErrorHandler handler, ErrorLevel errorLevel) {
    this.handler = handler;
    this.level = errorLevel;
  }

  /**
   * Sets the class corresponding {@link ErrorLevel}
   */
  public void setErrorLevel(ErrorLevel errorLevel) {
    this.level = errorLevel;
  }

  /**
   * Calls the error method of {@link ErrorHandler}, but only if the error level is set
   * to {@link ErrorLevel#ERROR}, {@link ErrorLevel#WARNING}, {@link ErrorLevel#INFO},
   * or {@link ErrorLevel#DEBUG}.
   * 
   * @param errormsg Error message to print
   */
  public void error(String errormsg) {
    if (level.getValue() >= ErrorLevel.ERROR.getValue())
      handler.error(errormsg);
  }

  /**
   * Calls the error method of {@link ErrorHandler}, but only if the error level is set
   * to {@link ErrorLevel#ERROR}, {@link ErrorLevel#WARNING}, {@link ErrorLevel#INFO},
   * or {@link ErrorLevel#DEBUG}.
   * 
   * @param exception Exception object to print
   */
  public void error(Throwable exception) {
    if (level.getValue() >= ErrorLevel.ERROR.getValue())
      handler.error(exception);
  }

  /**
   * Calls the warning method of {@link ErrorHandler}, but only if the error level is set
   * to {@link ErrorLevel#WARNING}, {@link ErrorLevel#INFO}, or {@link ErrorLevel#DEBUG}.
   * 
   * @param warning The warning message to print
   */
  public void warning(String warning) {
    if (level.getValue() >= ErrorLevel.WARNING.getValue())
      handler.warning(warning);
  }

  /**
   * Calls the warning method of {@link ErrorHandler}, but only if the error level is set
   * to {@link ErrorLevel#WARNING}, {@link ErrorLevel#INFO}, or {@link ErrorLevel#DEBUG}.
   * 
   * @param exception The exception object to print
   */
  public void warning(Throwable exception) {
    if (level.getValue() >= ErrorLevel.WARNING.getValue())
      handler.warning(exception);
  }

  /**
   * Calls the info method of {@link ErrorHandler}, but only if the error level is set to
   * {@link ErrorLevel#INFO}, or {@link ErrorLevel#DEBUG}.
   * 
   * @param message The info message to print
   */
  public void info(String message) {
    if (level.getValue() >= ErrorLevel.INFO.getValue())
      handler.info(message);
  }

  /**
   * Calls the info method of {@link ErrorHandler}, but only if the error level is set to
   * {@link ErrorLevel#INFO}, or {@link ErrorLevel#DEBUG}.
   * 
   * @param exception The exception object to print
   */
  public void info(Throwable exception) {
    if (level.getValue() >= ErrorLevel.INFO.getValue())
      handler.info(exception);
  }

  /**
   * Calls the debug method of {@link ErrorHandler}, but only if the error level is set to
   * {@link ErrorLevel#DEBUG}.
   * 
   * @param message The debug message to print
   */
  public void debug(String message) {
    if (level.getValue() >= ErrorLevel.DEBUG.getValue())
      handler.debug(message);
  }

  /**
   * Calls the debug method of {@link ErrorHandler}, but only if the error level is set to
   * {@link ErrorLevel#DEBUG}.
   * 
   * @param exception The exception object to print
   */
  public void debug(Throwable exception) {
    if (level.getValue() >= ErrorLevel.DEBUG.getValue())
      handler.debug(exception);
  }
}
