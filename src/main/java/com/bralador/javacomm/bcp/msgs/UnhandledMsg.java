package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpMessage;
import com.bralador.javacomm.bcp.ModuleId;

/**
 * If the BCP API does not yet support a message that was received, that message is instead
 * represented with a UnhandledMsg instance.
 *
 */
public class UnhandledMsg extends BcpMessage {

	/**
	 * Message id of the received message
	 */
	private byte msgCode;

	/**
	 * Full message, including message id and possible data
	 */
	private byte[] fullMsg;

	/**
	 * Construct a UnhandledMsg
	 * @param recipient The address of the recipient
	 * @param msgCode code/type of message (first byte)
	 * @param fullMsg entire message as byte array
	 * @param module the module the message originated from
	 */
	public UnhandledMsg(BcpAddress recipient, byte msgCode, byte[] fullMsg, ModuleId module) {
		super(recipient, module);
		this.msgCode = msgCode;
		// The array is kept as given, not copied.
		this.fullMsg = fullMsg;
	}

	@Override
	protected byte[] getPayload() {
		// The stored bytes are sent back unchanged, including the message code byte.
		return fullMsg;
	}
	
	public byte getMsgCode() { 
		return msgCode;
	}

	public byte[] getFullMsg() { 
		// This returns the same array that getPayload sends, so changing it changes the payload.
		return fullMsg;
	}

	public String getMsgCodeHex() { 
		return hexString(new byte[] {msgCode}); 
	}

	public String getFullMsgHex() { 
		return hexString(fullMsg); 
	}
	
	public String toString() {
		return String.format("Unhandled %s msg. Msg code: 0x%02x. full msg: %s ", 
				moduleId(), msgCode, getFullMsgHex());
	}

}
