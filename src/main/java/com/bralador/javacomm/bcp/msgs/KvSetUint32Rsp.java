package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

/**
 * A KvSetUint32Rsp is used to inform the user about the result of a request to set a
 * KeyValue of type Uint32. The response will be automatically constructed by a
 * BcpManager once it receives a response for a KvSetUint32Req.
 *
 */
public class KvSetUint32Rsp extends KvSetRsp {

	/**
	 * Construct a KvSetUint32Rsp from the address and the scrambled and unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public KvSetUint32Rsp(BcpAddress recipient, byte[] unscrambledPayload) {
		super(recipient, unscrambledPayload, "KvSetUint32Rsp");
	}


}
