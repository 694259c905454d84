package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;

/**
 * Only the name string is added here; the payload is handled by KvSetRsp.
 */
public class KvSetInt16Rsp extends KvSetRsp {

	/**
	 * Construct a KvSetInt16Rsp from the address and the scrambled and unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public KvSetInt16Rsp(BcpAddress recipient, byte[] unscrambledPayload) {
		// The name passed up is this class's own name.
		super(recipient, unscrambledPayload, "KvSetInt16Rsp");
	}

}
