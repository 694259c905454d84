package com.bralador.javacomm.bcp.exception;

/**
 * An exception raised when out of order messages are received.
 */
public class WrongOrderException extends RuntimeException {
  /**
   * Creates an exception.
   */
  public WrongOrderException() {
    // Unchecked, so it can pass through callers that do not declare it.
    super("Wrong frame order");
  }
}
