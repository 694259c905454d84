/*
 * Represents the response to an int128 key/value set, passing the raw bytes and its own display
 * name to KvSetRsp.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

public class KvSetInt128Rsp extends KvSetRsp {

  public KvSetInt128Rsp(BcpAddress src, byte [] data) {
    super(src, data, "KvSetInt128Rsp");
  }

}
