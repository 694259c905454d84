/*
 * Carries the answer to a key/value string get as a BCNF response, which holds a request number,
 * an error code and one BcpString. The string is read after the superclass has parsed its part of
 * the buffer, and responseData writes the string's encoded bytes as the body.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfResponse;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;
import com.bralador.javacomm.bcp.KvErrorCode;

import java.nio.ByteBuffer;

public class KvGetStringRsp extends BcnfResponse {
  private BcpString string;

  public KvGetStringRsp(BcpAddress src, int requestNmr, KvErrorCode errorCode, String string) {
    super(src, BcnfCmd.KV_GET_STRING_RSP, requestNmr, errorCode);
    this.string = new BcpString(string);
  }

  public KvGetStringRsp(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  /**
   * The superclass consumes its part of the buffer first, so the BcpString is parsed from the
   * position it leaves behind.
   */
  public KvGetStringRsp(BcpAddress src, ByteBuffer data) {
    super(src, data);
    string = new BcpString(data);
  }

  public String string() {
    return string.javaStr();
  }

  /**
   * Returns the held BcpString itself rather than its Java string, for callers that need the
   * encoded form.
   */
  public BcpString bcpString() { return string; }

  @Override
  protected byte[] responseData() {
    return string.bcpStr();
  }

  @Override
  public String toString() {
    return String.format("KvGetStringRsp(%s, string=%s)", super.toString(), string.javaStr());
  }
}
