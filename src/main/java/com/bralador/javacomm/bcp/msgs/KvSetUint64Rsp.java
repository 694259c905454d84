package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

/**
 * A KvSetUint64Rsp is used to inform the user about the result of a request to set a
 * KeyValue of type Uint64. The response will be automatically constructed by a
 * BcpManager once it receives a response to a KvSetUint64Req.
 *
 */
public class KvSetUint64Rsp extends KvSetRsp {

	/**
	 * Construct a KvSetUint64Rsp from the address and the scrambled and unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public KvSetUint64Rsp(BcpAddress recipient, byte[] unscrambledPayload) {
		super(recipient, unscrambledPayload, "KvSetUint64Rsp");
	}


}
