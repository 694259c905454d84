/*
 * Builds a key/value get request tagged KV_GET_INT8_REQ, passing the id argument on to KvGetReq as
 * the request number.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcpAddress;

public class KvGetInt8Req extends KvGetReq {

  public KvGetInt8Req(BcpAddress dst, int id, int key, int idx) {
    super(dst, BcnfCmd.KV_GET_INT8_REQ, id, key, idx);
  }

  @Override
  public String toString() { return "KvGetInt8Req(" + super.toString() + ")"; }
}
