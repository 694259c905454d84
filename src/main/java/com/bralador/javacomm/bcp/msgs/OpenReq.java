package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.FsrvMessage;

/**
 * OpenReq is a request to open a file on the BCP node.
 * 
 */
public class OpenReq extends FsrvMessage {
	
	/**
	 * Mode is 0 (read) or 1 (write)
	 */
	private final byte mode;
	
	/**
	 * Name of the file in the "root" directory of the BCP node.
	 */
	private final BcpString name;

	
	/**
	 * Construct a OpenReq request.
	 * @param recipient The address of the recipient
	 * @param sequence Request sequence
	 * @param mode Mode is 0 (read) or 1 (write)
	 * @param name Name of the file in the "root" directory of the BCP node.
	 */
	public OpenReq(BcpAddress recipient, int sequence, int mode, String name) {
		super(recipient, FsrvCmd.OPEN_REQ, sequence);
		
		// Any mode other than 0 or 1 is rejected, so the stored byte is always 0 or 1.
		if ((mode == 0) || mode == 1) {
			this.mode = (byte) mode;
		} else {
			throw new IllegalArgumentException("Illegal mode " + mode);
		}

		// The name is kept as a BcpString, so its wire form comes from bcpStr().
		this.name = new BcpString(name);
	}
	
	/**
	 * Get the mode of this request.
	 * @return Mode
	 */
	public byte mode() {
		return mode;
	}
	
	/**
	 * Get the name of this request.
	 * @return Name
	 */
	public String name() {
		return name.javaStr();
	}
	
	@Override
	protected byte[] fsrvPayload() {
		// The payload is the mode byte followed by the encoded name.
		byte[] tmpName = name.bcpStr();
		
		byte[] tmpData = new byte[1 + tmpName.length];
		
		tmpData[0] = mode;
		
		System.arraycopy(tmpName, 0, tmpData, 1, tmpName.length);
		
		return tmpData;
	}

	public String toString() {
		// Mode can only be 0 or 1, so any non-zero value means WRITE.
		String strMode = (mode == 0 ? "READ" : "WRITE");
		return String.format("OpenReq(%s, mode=%s, name=%s)", super.toString(), strMode, 
				name.javaStr());
	}

}
