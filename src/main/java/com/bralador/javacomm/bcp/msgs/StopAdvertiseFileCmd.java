package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpMessage;
import com.bralador.javacomm.bcp.BcpString;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.ModuleId;

/**
 * A StopAdvertiseFileCmd command stops the advertisement of a file
 * 
 */
public class StopAdvertiseFileCmd extends BcpMessage {
	/**
	 * Name of the file to stop advertising
	 */
	private BcpString file;


	/**
	 * Create a StopAdvertiseFileCmd 
	 * @param recipient Address of the module that we are sending this message to
	 * @param file File name to stop advertising
	 */
	public StopAdvertiseFileCmd(BcpAddress recipient, String file) {
		// This is built on BcpMessage rather than FsrvMessage, so it carries no sequence. The
		// command code is written by hand in getPayload.
		super(recipient, ModuleId.FSRV);
		this.file = new BcpString(file);

	}

	public String toString() {
		return String.format("StopAdvertiseFileCmd(%s, fileName=%s)", super.toString(),
				this.file.javaStr());
	}

	@Override
	protected byte[] getPayload() {
		byte[] tmpData;

		byte[] fileStr = file.bcpStr();

		tmpData = new byte[1 + fileStr.length];

		// The first byte is the FSRV command code, followed by the encoded file name.
		tmpData[0] = FsrvCmd.STOP_ADVERTISE_FILE_CMD.cmd();

		System.arraycopy(fileStr, 0, tmpData, 1, fileStr.length);

		return tmpData;
	}
}
