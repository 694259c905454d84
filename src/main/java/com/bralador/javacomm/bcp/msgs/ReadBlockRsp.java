package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpBlob;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvError;

import java.nio.ByteBuffer;

/**
 * A ReadBlockRsp is a response to a ReadBlock request.
 * The response will contain the data that was read from the file.
 *
 */
public class ReadBlockRsp extends FsrvRsp {

	/**
	 * Data read from the file identified in the ReadBlockReq. 
	 */
	private BcpBlob data = null;

	/**
	 * Construct a new ReadBlockRsp message with the specified payload.
	 * @param sender Address of the node that sent this message
	 * @param sequence The sequence number of the read block msg
	 * @param error Error of the response
	 * @param payload Payload of the message
	 */
	public ReadBlockRsp(BcpAddress sender, int sequence, FsrvError error, BcpBlob payload) {
		super(sender, FsrvCmd.READ_BLOCK_RSP, sequence, error);
		// The blob is stored as given, without building a new BcpBlob.
		this.data = payload;
	}

	/**
	 * Construct a new ReadBlockRsp message with the specified payload.
	 * @param sender Address of the node that sent this message
	 * @param sequence The sequence number of the read block msg
	 * @param error Error of the response
	 * @param payload Raw bytes of the payload
	 */
	public ReadBlockRsp(BcpAddress sender, int sequence, FsrvError error, byte[] payload) {
		super(sender, FsrvCmd.READ_BLOCK_RSP, sequence, error);
		// The raw bytes are wrapped in a new BcpBlob.
		this.data = new BcpBlob(payload);
	}

	/**
     * Create a ReadBlockRsp instance
     * @param recipient Address of the recipient
     * @param pduPayload BCP PDU
     */
	public ReadBlockRsp(BcpAddress recipient, ByteBuffer pduPayload) {
		super(recipient, pduPayload);

		// The data is parsed only on success. For any error, data stays null, so data() may return
		// null.
		if (super.error() == FsrvError.NONE) {
			data = new BcpBlob(pduPayload);
		}
	}

	/**
     * Create a ReadBlockRsp instance
     * @param recipient Address of the recipient
     * @param pduPayload BCP PDU
     */
	public ReadBlockRsp(BcpAddress recipient, byte[] pduPayload) {
		// The array is wrapped rather than copied.
		this(recipient, ByteBuffer.wrap(pduPayload));
	}

	/**
	 * Returns the data read from the file indentified in the corresponding
	 * ReadBlockReq message request
	 * @return Payload of the message
	 */
	public BcpBlob data() {
		// This may be null when the parsed response carried an error.
		return data;
	}


	@Override
	protected byte[] fsrvPayload() {
		// Build the FsrvPdu by combining the error byte from super with the data payload
		byte[] tmpData = new byte[2 + data.size()];
		byte[] superFsrvPdu = super.fsrvPayload();  
		tmpData[0] = superFsrvPdu[0];

		System.arraycopy(data.blob(), 0, tmpData, 1, data.size()+1);

		return tmpData;
	}

	public String toString() {
		return String.format("ReadBlockRsp(%s, data=%s)", super.toString(), data);
	}
}
