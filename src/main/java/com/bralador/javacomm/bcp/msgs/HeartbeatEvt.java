/*
 * Represents a heartbeat event as a BCNF message whose whole body is one byte holding the id; it
 * is built from a value or parsed from a buffer after the superclass header.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;

import java.nio.ByteBuffer;
import java.util.Locale;

public class HeartbeatEvt extends BcnfMessage {
  private int id;

  public HeartbeatEvt(BcpAddress src, int id) {
    super(src, BcnfCmd.HEARTBEAT_EVT);
    this.id = id;
  }

  public HeartbeatEvt(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  public HeartbeatEvt(BcpAddress src, ByteBuffer data) {
    super(src, data);
    // get() returns a signed byte, so a parsed id lies in -128..127.
    id = data.get();
  }

  public int id() { return id; }

  @Override
  public String toString() { return String.format(Locale.getDefault(), "HeartbeatEvt(%s, id=%d)", super.toString(), id); }

  @Override
  protected byte[] bcnfPayload() {
    // The cast keeps only the low 8 bits of id, so 200 is sent as 0xC8.
    return new byte[]{(byte) id};
  }
}
