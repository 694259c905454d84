package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfResponse;
import com.bralador.javacomm.bcp.BcpAddress;

import java.nio.ByteBuffer;

/**
 * Generic KvSet response. It carries only the sequence and the error code, so the subclasses
 * differ only by the name they pass.
 *
 */
public abstract class KvSetRsp extends BcnfResponse {

	private final String name;

	/**
	 * Construct a KvSetRsp from the address and the unscrambled response payload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 * @param name Name of the actual response, used by toString
	 */
	protected KvSetRsp(BcpAddress recipient, byte[] unscrambledPayload, String name) {
		super(recipient, ByteBuffer.wrap(unscrambledPayload));
		this.name = name;
	}

	@Override
	protected byte[] responseData() {
		return new byte[0];
	}

	public String toString() {
		return String.format("%s(%s)", name, super.toString());
	}

}
