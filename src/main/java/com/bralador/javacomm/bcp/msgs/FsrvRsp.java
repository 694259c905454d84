/*
 * Represents a file-service response whose body is a single error byte after the FsrvMessage
 * header; it is built either from an FsrvError or by parsing a buffer, and its constructors are
 * package-private.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvError;
import com.bralador.javacomm.bcp.FsrvMessage;

import java.nio.ByteBuffer;

public class FsrvRsp extends FsrvMessage {
  private final FsrvError err;
  
  FsrvRsp(BcpAddress src, FsrvCmd id, int len, FsrvError err) {
    super(src, id, len);
    this.err = err;
  }
   
  FsrvRsp(BcpAddress src, byte[] data) {
    this(src, ByteBuffer.wrap(data));
  }
  
  FsrvRsp(BcpAddress src, ByteBuffer buf) {
    super(src, buf);
    // Reads one byte after the superclass has consumed its part of the buffer and maps it through
    // FsrvError.from.
    err = FsrvError.from(buf.get());
  }
  
  public FsrvError error() {
    return err;
  }
  
  @Override
  protected byte [] fsrvPayload() {
    // Writes back the same single byte that the parsing constructor reads.
    return new byte[]{err.value()};
  }
  
  @Override
  public String toString() {
    return String.format("%s, error=%s", super.toString(), err);
  }
}
