/*
 * Carries the answer to an unsigned 32-bit key/value get: a BCNF response whose four-byte body is
 * read and written least significant byte first. The bytes are assembled by hand, so the buffer's
 * byte order plays no part.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfResponse;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.KvErrorCode;

import java.nio.ByteBuffer;

public class KvGetUint32Rsp extends BcnfResponse {
  private final int value;

  public KvGetUint32Rsp(BcpAddress src, int requestNmr, KvErrorCode errorCode, int value) {
    super(src, BcnfCmd.KV_GET_UINT32_RSP, requestNmr, errorCode);
    this.value = value;
  }

  public KvGetUint32Rsp(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  public KvGetUint32Rsp(BcpAddress src, ByteBuffer data) {
    super(src, data);
    int b1 = ((int) data.get()) & 0xff;
    int b2 = ((int) data.get()) & 0xff;
    int b3 = ((int) data.get()) & 0xff;
    int b4 = ((int) data.get()) & 0xff;
    // For example, bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; when the top byte is 0x80 or
    // more, the int is negative (0xFFFFFFFF is stored as -1).
    value = b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
  }

  public int value() {
    return value;
  }

  @Override
  protected byte[] responseData() {
    // The arithmetic shift can fill the high bits with ones, but the byte cast keeps only the low
    // 8, so each byte comes out correctly.
    return new byte[]{
        (byte)(value & 0x000000ff),
        (byte)((value & 0x0000ff00) >> 8),
        (byte)((value & 0x00ff0000) >> 16),
        (byte)((value & 0xff000000) >> 24)
    };
  }

  @Override
  public String toString() {
    // %04x pads to at least four hex digits, and a negative value prints in two's complement, as
    // in ffffffff.
    return String.format("KvGetUint32Rsp(%s, value=0x%04x)",
        super.toString(), value);
  }
}
