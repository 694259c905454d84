package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcpAddress;

import java.util.Locale;

/**
 * A KvSetUint8Req is used to set the value of a KeyValue of type Uint8. 
 *
 */
public class KvSetUint8Req extends KvSetReq {

	/**
	 * New value of the KeyValue key. 
	 */
	private final int value;

	/**
	 * Construct a KvSetUint8Req 
	 * @param recipient The address of the recipient
	 * @param sequence Request sequence
	 * @param key The key to set
	 * @param idx The index to set key at
	 * @param value The new value to set the KeyValue to
	 */
	public KvSetUint8Req(BcpAddress recipient, int sequence, int key, int idx, int value) {
		// The command code tells the receiver to read the set data as one byte.
		super(recipient, BcnfCmd.KV_SET_UINT8_REQ, sequence, key, idx);
		this.value = value;
	}
	
	/**
	 * Construct a KvSetUint8Req with automatically generated sequence.
	 * @param recipient The address of the recipient
	 * @param key The key to set
	 * @param idx The index to set key at
	 * @param value The new value to set the KeyValue to
	 */
	public KvSetUint8Req(BcpAddress recipient, int key, int idx, int value) {
		// The sequence is chosen at random by KvSetReq.
		super(recipient, BcnfCmd.KV_SET_UINT8_REQ, key, idx);
		this.value = value;
	}

	/**
	 * Get the value that the KeyValue will be set to if the KvSetUint8Req is processed 
	 * successfully 
	 * @return New value 
	 */
	public int value() {
		return value;
	}

	@Override
	byte[] setData() {
		byte[] tmpData = new byte[1];

		// Only the low byte is sent. For example, 300 becomes 44 (0x2C) and -1 becomes 255 (0xFF).
		tmpData[0] = (byte) (value & 0x000000FF);

		return tmpData;
	}

	public String toString() {
		// This prints the int that was given, not the truncated byte that is sent.
		return String.format(Locale.getDefault(), "KvSetUint8Req(%s, value=%d)", 
				super.toString(), value); 
	}

}
