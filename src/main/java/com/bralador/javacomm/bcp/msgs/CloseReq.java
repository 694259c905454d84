/*
 * Builds a file-server close request carrying a sequence ID and a 16-bit CRC, which FsrvMessage
 * places after its command and sequence bytes.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpMessage;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvMessage;

/** This is used to close a file transfer. */
public class CloseReq extends FsrvMessage {
  private int crc;

  public CloseReq(BcpAddress receiver, int seqId, int crc) {
    super(receiver, FsrvCmd.CLOSE_REQ, seqId);
    this.crc = crc;
  }

  public int crc() {
    return crc;
  }

  /** {@inheritDoc} */
  @Override
  protected byte[] fsrvPayload() {
    // 16-bit crc, high byte first
    byte[] b = new byte[2];
    // Only the low 16 bits are sent, so crc 0x12345 encodes as 0x23, 0x45.
    b[0] = (byte)((crc & 0xff00) >> 8);
    b[1] = (byte)(crc & 0xff);
    return b;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // The crc is shown as its two encoded bytes.
    return String.format("CloseReq(%s, crc=%s)", super.toString(), BcpMessage.hexString(fsrvPayload()));
  }
}
