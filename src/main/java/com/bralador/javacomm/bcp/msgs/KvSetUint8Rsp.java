package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

/**
 * A KvSetUint8Rsp is used to inform the user about the result of a request to set a 
 * KeyValue of type Uint8. The response will be automatically constructed by a 
 * BcpManager once it receives a response to a KvSetUint8Req.
 *
 */
public class KvSetUint8Rsp extends KvSetRsp {

	/**
	 * Construct a KvSetUint8Rsp from the address and the scrambled and unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public KvSetUint8Rsp(BcpAddress recipient, byte[] unscrambledPayload) {
		// Only the name string is added here; the payload is handled by KvSetRsp.
		super(recipient, unscrambledPayload, "KvSetUint8Rsp");
	}

}
