/*
 * Builds a key/value get request tagged KV_GET_UINT32_REQ, passing the id argument on to KvGetReq
 * as the request number.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcpAddress;

public class KvGetUint32Req extends KvGetReq {

  public KvGetUint32Req(BcpAddress dst, int id, int key, int idx) {
    super(dst, BcnfCmd.KV_GET_UINT32_REQ, id, key, idx);
  }

  @Override
  public String toString() {
    return "KvGetUint32Req(" + super.toString() + ")";
  }
}
