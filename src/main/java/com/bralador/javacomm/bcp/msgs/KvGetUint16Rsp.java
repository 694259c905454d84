/*
 * Carries the answer to an unsigned 16-bit key/value get: a BCNF response whose body is two bytes,
 * low byte first. It is parsed byte by byte, so the result does not depend on the buffer's byte
 * order.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfResponse;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.KvErrorCode;

import java.nio.ByteBuffer;

public class KvGetUint16Rsp extends BcnfResponse {
  private final int value;

  public KvGetUint16Rsp(BcpAddress src, int requestNmr, KvErrorCode errorCode, int value) {
    super(src, BcnfCmd.KV_GET_UINT16_RSP, requestNmr, errorCode);
    this.value = value;
  }

  public KvGetUint16Rsp(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  public KvGetUint16Rsp(BcpAddress src, ByteBuffer data) {
    super(src, data);
    // Masking with 0xff undoes sign extension, so the byte 0xFF becomes 255 and a parsed value
    // lies in 0..65535; for example, bytes 0x34 then 0x12 give 0x1234.
    int lsb = ((int) data.get()) & 0xff;
    int msb = ((int) data.get()) & 0xff;
    value = lsb | (msb << 8);
  }

  public int value() {
    return value;
  }

  @Override
  protected byte[] responseData() {
    // Writes the low byte and then the high byte, mirroring the parse, and drops any bits above
    // 16.
    return new byte[]{
        (byte)(value & 0x00ff),
        (byte)((value & 0xff00) >> 8)
    };
  }

  @Override
  public String toString() {
    return String.format("KvGetUint16Rsp(%s, value=0x%04x)",
        super.toString(), value);
  }
}
