package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfRequest;
import com.bralador.javacomm.bcp.BcpAddress;

import java.util.Random;

/**
 * Generic KvSet request
 *
 */
public abstract class KvSetReq extends BcnfRequest {

	/**
	 * KeyValue key affected by the request
	 */
	private final int key;
	
	/**
	 * In case of array, index of the element in the array affected by the command.
	 * In case of a scalar key, the index is 0. 
	 */
	private final int idx;
	
	/**
	 * Construct a KvSetReq 
	 * @param recipient The address of the recipient
	 * @param messageType Actual message type of this request
	 * @param sequence Request sequence
	 * @param key The key to set
	 * @param idx The index to set key at
	 */
	KvSetReq(BcpAddress recipient, BcnfCmd messageType, int sequence, int key, int idx) {
		super(recipient, messageType, sequence);
		
		this.key = key;
		this.idx = idx;
	}
	
	/**
	 * Construct a KvSetReq
	 * @param recipient The address of the recipient
	 * @param messageType Actual message type of this request
	 * @param key The key to set
	 * @param idx The index to set key at
	 */
	KvSetReq(BcpAddress recipient, BcnfCmd messageType, int key, int idx) {
		// The generated sequence is always in 0..255, which is one byte's range.
		this(recipient, messageType, new Random().nextInt(256), key, idx);
	}

	public String toString() {
		// The key is shown as four hex digits and the index as two, matching their wire widths.
		return String.format("%s, key=0x%04x, index=0x%02x", super.toString(), key, idx);
	}
	
	@Override
	protected byte[] requestData() {
		// The subclass value bytes are fetched first so that the buffer can be sized to fit them.
		byte[] setData = setData();
	
		// 2 bytes (key) + 1 byte (index) + setData
		byte[] tmpData = new byte[3+setData.length];
		
		// The key goes out least significant byte first. Only the low 16 bits are sent, so key
		// 0x1234 gives 0x34, 0x12.
		tmpData[0] = (byte) (key & 0xFF);
		tmpData[1] = (byte) ((key & 0xFF00) >> 8);
		// Only the low 8 bits of idx survive the cast, so index 5 is sent as 0x05 and 256 as 0x00.
		tmpData[2] = (byte) (idx);
		
		// The value bytes always start at offset 3, after the key and index.
		System.arraycopy(setData, 0, tmpData, 3, setData.length);

		return tmpData;
	}
	
	/**
	 * Get the KeyValue key that the request will affect
	 * @return KeyValue key affected by the request
	 */
	public int key() {
		return key;
	}
	
	/**
	 * In case of array, returns index in the array affected by the command.
	 * In case of a scalar key, returns 0. 
	 * @return Index in the array affected by the command
	 */
	public int idx() {
		return idx;
	}
	
	/**
	 * Every KvSet request uses the same data format. The list below shows the data 
	 * format of the variable set request (in bytes):
	 * 0-1: Key (LSB, then MSB)
	 * 2: Index
	 * 3-N: Set data
	 * @return Set data
	 */
	abstract byte[] setData();

}
