package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcpAddress;

import java.util.Locale;

/**
 * A KvSetUint32Req is used to set the value of a KeyValue of type Uint32.
 *
 */
public class KvSetUint32Req extends KvSetReq {

	/**
	 * New value of the KeyValue key in case of a scalar key or in case of an array,
	 * the new value of the index at idx of the array key
	 */
	private final int value;
	
	/**
	 * Construct a KvSetUint32Req 
	 * @param recipient The address of the recipient
	 * @param sequence Request sequence
	 * @param key The key to set
	 * @param idx The index to set key at
	 * @param value The new value to set the KeyValue to
	 */
	public KvSetUint32Req(BcpAddress recipient, int sequence, int key, int idx, int value) {
		// The command code tells the receiver to read the set data as four bytes.
		super(recipient, BcnfCmd.KV_SET_UINT32_REQ, sequence, key, idx);
		this.value = value;
	}
	
	/**
	 * Construct a KvSetUint32Req with automatically generated sequence number
	 * @param recipient The address of the recipient
	 * @param key The key to set
	 * @param idx The index to set key at
	 * @param value The new value to set the KeyValue to
	 */
	public KvSetUint32Req(BcpAddress recipient, int key, int idx, int value) {
		// The sequence is chosen at random by KvSetReq.
		super(recipient, BcnfCmd.KV_SET_UINT32_REQ, key, idx);
		this.value = value;
	}
	
	/**
	 * Get the value to set the KeyValue to
	 * @return value
	 */
	public int value() {
		return value;
	}
	
	@Override
	byte[] setData() {
		// The value is sent as four bytes, least significant first. For example, 0x12345678 gives
		// 78 56 34 12.
		byte[] tmpData = new byte[4];
		
		tmpData[0] = (byte) (value & 0x000000FF); 
		tmpData[1] = (byte) ((value & 0x0000FF00) >> 8);
		tmpData[2] = (byte) ((value & 0x00FF0000) >> 16);
		// The shift is arithmetic, but the byte cast keeps only the low 8 bits, so negative values
		// still give their unsigned 32-bit pattern.
		tmpData[3] = (byte) ((value & 0xFF000000) >> 24);
		
		return tmpData;
	}
	
	public String toString() {
		// The value is printed as a signed int, so values above 0x7FFFFFFF appear negative.
		return String.format(Locale.getDefault(), "KvSetUint32Req(%s, value=%d)", 
				             super.toString(), value); 
	}

}
