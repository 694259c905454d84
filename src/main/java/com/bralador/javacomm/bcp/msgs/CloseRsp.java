package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvError;

import java.nio.ByteBuffer;

/**
 * Response to a close request.
 */
public class CloseRsp extends FsrvRsp {
  /**
   * @param address the address of the receiver
   * @param seqId the sequence ID of the request
   * @param error the error code
   */
  public CloseRsp(BcpAddress address, int seqId, FsrvError error) {
    // Adds no fields of its own. The command is fixed to CLOSE_RSP only in this constructor, and
    // the decoding constructors defer entirely to FsrvRsp.
    super(address, FsrvCmd.CLOSE_RSP, seqId, error);
  }

  /**
   * Decodes the response from a byte array.
   * 
   * @param address the address of the receiver
   * @param bytes the encoded message
   */
  public CloseRsp(BcpAddress address, byte[] bytes) {
    super(address, bytes);
  }

  /**
   * Decodes the response from a ByteBuffer.
   * 
   * @param address the address of the receiver
   * @param bb the encoded message
   */
  public CloseRsp(BcpAddress address, ByteBuffer bb) {
    super(address, bb);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return String.format("CloseRsp(%s)", super.toString());
  }
}
