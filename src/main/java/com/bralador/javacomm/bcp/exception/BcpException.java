package com.bralador.javacomm.bcp.exception;

/**
 * Base Bcp exception.
 */
public class BcpException extends Exception {
  /** The default constructor.*/
  public BcpException() {
    // Checked exception, so callers must declare or catch it.
    super();
  }

  /**
   * Creates an exception with the specified message associated.
   * 
   * @param msg the message
   */
  public BcpException(String msg) {
    super(msg);
  }
}
