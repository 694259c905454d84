package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvError;

import java.nio.ByteBuffer;

/**
 * OpenRsp is a response to an OpenReq request which confirms the request was successful.
 * 
 */
public class OpenRsp extends FsrvRsp {

	/**
	 * Construct OpenRsp with specified sequence and error
	 * @param sender The address of the sender
	 * @param sequence Sequence of the associated request
	 * @param error Error of the response
	 */
	public OpenRsp(BcpAddress sender, int sequence, FsrvError error) {
		// This builds an outgoing response from an explicit sequence and error.
		super(sender, FsrvCmd.OPEN_RSP, sequence, error);
	}
	
	/**
	 * Construct required RSP object from the scrambled packet data and the associated
	 * unscrambled response payload
	 * @param recipient Address of the module that sent the response
	 * @param unscrambledRspPayload Unscrambled response payload of the bcnf
	 */
    public OpenRsp(BcpAddress recipient, byte[] unscrambledRspPayload) {
        // These two constructors build a response by parsing received bytes or a buffer.
        super(recipient, unscrambledRspPayload);
    }
   /**
    * Construct required RSP object from the scrambled packet data and the associated
    * unscrambled response payload
    * @param recipient The address of the module that sent the response
    * @param unscrambledRspPayload ByteBuffer containing the unscrambled response 
    * payload of the bcnf
    */
    public OpenRsp(BcpAddress recipient, ByteBuffer unscrambledRspPayload) {
        super(recipient, unscrambledRspPayload);
    }
    
	public String toString() {
		return String.format("OpenRsp(%s)", super.toString()); 
	}

}
