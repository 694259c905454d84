package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

/**
 * A KvSetUint16Rsp is used to inform the user about the result of a request to change a 
 * KeyValue of type Uint16. The response will be automatically constructed by a 
 * BcpManager once it receives a response to a KvSetUint16Req.
 *
 */
public class KvSetUint16Rsp extends KvSetRsp {

	/**
	 * Construct a KvSetUint16Rsp from the address and the scrambled and unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public KvSetUint16Rsp(BcpAddress recipient, byte[] unscrambledPayload) {
		super(recipient, unscrambledPayload, "KvSetUint16Rsp");
	}


}
