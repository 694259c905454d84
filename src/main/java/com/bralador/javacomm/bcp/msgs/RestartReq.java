package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfRequest;
import com.bralador.javacomm.bcp.BcpAddress;

/**
 * A RestartReq is a request to restart (reset) the recipient.
 *
 */
public class RestartReq extends BcnfRequest {
	/**
	 * Construct a RestartReq request
	 * @param recipient The address of the recipient
	 * @param sequence Request sequence
	 */
	public RestartReq(BcpAddress recipient, int sequence) {
		// A restart request carries only the command and sequence.
		super(recipient, BcnfCmd.RESTART_REQ, sequence);
	}

	public String toString() {
		return String.format("RestartReq(%s)", super.toString());
	}

	@Override
	protected byte[] requestData() {
		// The request has no data bytes.
		return new byte[0];
	}
}
