package com.bralador.javacomm.bcp.exception;

/**
 * Exception raised if an invalid crc value is detected.
 */
public class CrcException extends RuntimeException {
  /**
   * Creates an exception.
   */
  public CrcException() {
    // Unchecked, so it can pass through callers that do not declare it.
    super("Wrong Crc");
  }
}
