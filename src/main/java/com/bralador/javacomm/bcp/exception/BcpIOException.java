package com.bralador.javacomm.bcp.exception;

import com.bralador.javacomm.bcp.FsrvError;

/**
 * Exception related to filesystem operations.
 */
public class BcpIOException extends BcpException {
  /** The default constructor. */
  public BcpIOException() {
    super();
  }

  /**
   * Creates an exception with the specified message associated.
   * 
   * @param msg the message to link to the exception
   */
  public BcpIOException(String msg) {
    super(msg);
  }

  /**
   * Creates an exception linked to the specified error
   * 
   * @param error the error to link to the exception
   */
  public BcpIOException(FsrvError error) {
    // The message holds the enum constant name, e.g. "Error READ_NOT_FOUND".
    super("Error " + error);
  }

  /**
   * Creates an exception link to an error for a specific file
   * 
   * @param error the error to link to the exception
   * @param filename the file associated with this error
   */
  public BcpIOException(FsrvError error, String filename) {
    // E.g. "Error READ_NOT_FOUND on file a.txt". A null filename prints as "null".
    super("Error " + error + " on file " + filename);
  }

  /**
   * Creates an exception link to an error for a specific file
   * 
   * @param msg the message to link to the exception
   * @param error the error to link to the exception
   * @param filename the file associated with this error
   */
  public BcpIOException(String msg, FsrvError error, String filename) {
    // The caller's text comes first, then the same error and file text as the two-argument form.
    super(msg + ": Error " + error + " on file " + filename);
  }
}
