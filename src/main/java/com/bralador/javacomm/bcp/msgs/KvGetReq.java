/*
 * Base for the typed key/value get requests: each subclass supplies only its command tag, and this
 * class holds the key and index and encodes them as the request body. The request number is either
 * given or drawn at random.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfRequest;
import com.bralador.javacomm.bcp.BcpAddress;

import java.util.Random;

public abstract class KvGetReq extends BcnfRequest {
  private final int key;
  private final int idx;

  // Uses a random request number in 0..255
  KvGetReq(BcpAddress dst, BcnfCmd id, int key, int idx) {
    this(dst, id, new Random().nextInt(256), key, idx);
  }

  /**
   * Used by every subclass shown here, which passes its own id argument as reqNmr.
   */
  KvGetReq(BcpAddress dst, BcnfCmd id, int reqNmr, int key, int idx) {
    super(dst, id, reqNmr);
    this.key = key;
    this.idx = idx;
  }

  @Override
  public String toString() {
    return String.format("%s, key=0x%04x, index=0x%02x", super.toString(), key, idx);
  }

  @Override
  protected byte[] requestData() {
    // Three bytes: the key low byte, then the key high byte, then the index; for example, key
    // 0x1234 with index 5 gives 0x34, 0x12, 0x05, and any key bits above 16 or index bits above 8
    // are dropped.
    return new byte[]{
        (byte) (key & 0x00ff),
        (byte) ((key & 0xff00) >> 8),
        (byte) (idx)
    };
  }

  public int key() { return key; }

  public int idx() { return idx; }
}
