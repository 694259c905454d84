/*
 * Builds a key/value get request tagged KV_GET_UINT128_REQ, passing the id argument on to KvGetReq
 * as the request number.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcpAddress;

public class KvGetUint128Req extends KvGetReq {

  public KvGetUint128Req(BcpAddress dst, int id, int key, int idx) {
    super(dst, BcnfCmd.KV_GET_UINT128_REQ, id, key, idx);
  }

  @Override
  public String toString() {
    return "KvGetUint128Req(" + super.toString() + ")";
  }
}
