package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvMessage;

import java.nio.ByteBuffer;

/**
 * A ReadBlockReq is a request to read data from a file previously opened for reading.
 * The response will contain the data that was read from the file.
 *
 */
public class ReadBlockReq extends FsrvMessage {

	/**
	 * Create a ReadBlockReq instance
	 * @param recipient Address of the node we are sending this message to 
	 * @param sequence The sequence number of the read block msg
	 */
	public ReadBlockReq(BcpAddress recipient, int sequence) {
		super(recipient, FsrvCmd.READ_BLOCK_REQ, sequence);
	}

	/**
	 * Create a ReadBlockReq instance
	 * @param recipient Address of the node we are sending this message to 
	 * @param pduPayload BCP PDU
	 */
	public ReadBlockReq(BcpAddress recipient, byte[] pduPayload){
		// The array is wrapped rather than copied, so later changes to it show through the buffer.
		this(recipient, ByteBuffer.wrap(pduPayload));
	}
    
	/**
	 * Create a ReadBlockReq instance
	 * @param recipient Address of the node we are sending this message to 
	 * @param pduPayload BCP PDU
	 */
    public ReadBlockReq(BcpAddress recipient, ByteBuffer pduPayload) {
		super(recipient, pduPayload);
    }

    public String toString() {
    	return String.format("ReadBlockReq(%s)", super.toString());
    }

	@Override
	protected byte[] fsrvPayload() {
		// A read request carries no payload of its own; only the command and sequence identify it.
		return new byte[0];
	}
}
