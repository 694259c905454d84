package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

/**
 * A KvSetUint128Rsp is used to inform the user about the result of a request to set a 
 * KeyValue of type Uint128. The response will be automatically constructed by a 
 * BcpManager once it receives a response for a KvSetUint128Req.
 *
 */
public class KvSetUint128Rsp extends KvSetRsp {

	/**
	 * Construct a KvSetUint128Rsp from the address and the scrambled and unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public KvSetUint128Rsp(BcpAddress recipient, byte[] unscrambledPayload) {
		super(recipient, unscrambledPayload, "KvSetUint128Rsp");
	}


}
