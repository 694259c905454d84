/*
 * Carries the answer to an unsigned 8-bit key/value get: a BCNF response whose body is a single
 * byte. It is built from a value, from only an error code, or by parsing the byte after the
 * superclass part of a buffer.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfResponse;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.KvErrorCode;

import java.nio.ByteBuffer;

public class KvGetUint8Rsp extends BcnfResponse {
  private final int value;

  public KvGetUint8Rsp(BcpAddress src, int requestNmr, KvErrorCode errorCode, int value) {
    super(src, BcnfCmd.KV_GET_UINT8_RSP, requestNmr, errorCode);
    this.value = value;
  }

  /**
   * For a response that supplies only an error code, the value defaults to 0.
   */
  public KvGetUint8Rsp(BcpAddress src, int requestNmr, KvErrorCode errorCode) {
    this(src, requestNmr, errorCode, 0);
  }

  public KvGetUint8Rsp(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  public KvGetUint8Rsp(BcpAddress src, ByteBuffer data) {
    super(src, data);
    // The mask turns the signed byte into 0..255, so 0xFF reads as 255 rather than -1.
    value = ((int) data.get()) & 0xff;
  }

  public int value() {
    return value;
  }

  @Override
  protected byte[] responseData() {
    // Keeps only the low 8 bits of value, so 0x1FF is sent as 0xFF.
    return new byte[]{
        (byte)(value & 0xff)
    };
  }

  @Override
  public String toString() {
    return String.format("KvGetUint8Rsp(%s, value=0x%02x)", super.toString(), value);
  }
}
