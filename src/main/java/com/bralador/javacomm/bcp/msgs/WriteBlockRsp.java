package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvError;

import java.nio.ByteBuffer;

/**
 * WriteBlockRsp is the response of the write block request.
 * {@link com.bralador.javacomm.bcp.msgs.WriteBlockReq WriteBlockReq} 
 * 
 */
public class WriteBlockRsp extends FsrvRsp {

	/**
	 * WriteBlockRsp is constructed from payload
	 * @param unscrambledRspPayload Byte payload to construct object with 
	 */
	public WriteBlockRsp(BcpAddress recipient, ByteBuffer unscrambledRspPayload) {
		super(recipient, unscrambledRspPayload);
	}


	/**
	 * WriteBlockRsp is constructed from payload
	 * @param unscrambledRspPayload Byte payload to construct object with 
	 */
	public WriteBlockRsp(BcpAddress recipient, byte[] unscrambledRspPayload) {
		// The array is wrapped rather than copied.
		super(recipient, ByteBuffer.wrap(unscrambledRspPayload));
	}
	
	/**
	 * WriteBlockRsp is constructed with specified sequence and error
	 * @param sequence Sequence number of the request
	 * @param error Error
	 */
	public WriteBlockRsp(BcpAddress recipient, int sequence, FsrvError error) {
		// This builds an outgoing response from an explicit sequence and error.
		super(recipient, FsrvCmd.WRITE_BLOCK_RSP, sequence, error);
	}

	
	public String toString() {
		return "WriteBlockRsp(" + super.toString()  + ")"; 
	}
}
