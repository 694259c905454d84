package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpBlob;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvMessage;

/**
 * WriteBlockReq is request to write data to a file previously opened for writing.
 * 
 */
public class WriteBlockReq extends FsrvMessage {
	/** 
	 * Data to write in file previously open for writing
	 */
	private BcpBlob data;	
	
	/**
	 * Construct a WriteBlockReq message with the specified sequence and data to write.
	 * @param recipient Address of the recipient
	 * @param sequence Usual request sequence
	 * @param data Data to write in file 
	 */
	public WriteBlockReq(BcpAddress recipient, int sequence, byte[] data) {
		super(recipient, FsrvCmd.WRITE_BLOCK_REQ, sequence);
		this.data = new BcpBlob(data);
	}
	
	/**
	 * Construct a WriteBlockReq message with the specified sequence, length and data to write.
	 * @param recipient Address of the recipient
	 * @param sequence Usual request sequence
	 * @param data Data to write in file
	 * @param length Length of data bytes to write in file 
	 */
	public WriteBlockReq(BcpAddress recipient, int sequence, byte[] data, int length) {
		super(recipient, FsrvCmd.WRITE_BLOCK_REQ, sequence);
		
		// Only the first length bytes are kept, copied into a new array. A negative length or one
		// past the end of data throws.
		byte[] tmpData = new byte[length];
		
		System.arraycopy(data, 0, tmpData, 0, length);
		
		this.data = new BcpBlob(tmpData);
		
	}
	
	/**
	 * Get the blob data of this request.
	 * @return Data
	 */
	public BcpBlob data() {
		return data;
	}

	@Override
	protected byte[] fsrvPayload() {
		// The payload is only the blob bytes, with no length or offset added here.
		return data.blob();
	}

	public String toString() {
		return String.format("WriteBlockReq(%s, data=%s)", super.toString(), data);
	}
	
}
