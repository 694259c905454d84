package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfResponse;
import com.bralador.javacomm.bcp.BcpAddress;

import java.nio.ByteBuffer;

/**
 * A RestartRsp is used to inform the user about the result of a request to 
 * restart (reset) the machine. The response will be automatically constructed by a 
 * BcpManager once it receives a response to a RestartReq.
 *
 */
public class RestartRsp extends BcnfResponse {

	/**
	 * Construct a RestartRsp from the address and the unscrambled 
	 * responsepayload.
	 * @param recipient The address of the module that sent the response
	 * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
	 */
	public RestartRsp(BcpAddress recipient, ByteBuffer unscrambledPayload) {
		super(recipient, unscrambledPayload);
	}
	   
    /**
	 * Construct a RestartRsp from the address and the unscrambled 
	 * responsepayload.
     * @param recipient The address of the module that sent the response
     * @param unscrambledPayload The unscrambled BCP payload from the bcnf response
     */
    public RestartRsp(BcpAddress recipient, byte[] unscrambledPayload) {
        // The array is wrapped rather than copied, so later changes to it show through the buffer.
        this(recipient, ByteBuffer.wrap(unscrambledPayload));
    }
    
    public String toString() {
    	return String.format("RestartRsp(%s)", super.toString());
    }

 
}
