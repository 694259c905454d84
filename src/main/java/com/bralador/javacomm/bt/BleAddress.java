/*
 * Holds a six-byte BLE address as an Integer array plus a cached lowercase, colon-separated hex
 * string. Every constructor ends up in the Integer[] setAddress, which checks the length and
 * rebuilds the cached string through stringify. toString and hashCode read that cache, while
 * equals compares the arrays element by element.
 */
package com.bralador.javacomm.bt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleAddress implements Serializable {

	public Integer[] address;
	
	private String asString;
	
	public BleAddress( Integer[] address ) {
		setAddress(address);
		stringify();
	}

	public BleAddress( int[] address ) {
		Integer[] addr = new Integer[address.length];
		for(int i=0;i<addr.length;i++){
			addr[i] = address[i];
		}
		setAddress(addr);
		stringify();
		
	}
	public BleAddress( String address ) {
		setAddress(address);
		stringify();
	}

	public void setAddress(Integer[] val) throws IllegalArgumentException {
		// Only the length is checked here; the byte values themselves are not range-checked on
		// this path.
		if(val.length != 6 ) throw new IllegalArgumentException(String.format("Invalid length of address, a BLE address is 6 bytes, but " +
				"supplied address was %d bytes",val.length) );
		
		this.address = val;
		stringify();
	}

	/**
	 * @param addressStr example: "00:05:1B:95:84:E1"
	 * @throws IllegalArgumentException
	 */
	public void setAddress(String addressStr) throws IllegalArgumentException {
		List<Integer> addrList = new ArrayList<Integer>();
		int length = addressStr.split(":").length;
		if(length != 6 ) throw new IllegalArgumentException(String.format("Invalid length of address, a BLE address is 6 bytes, but " +
				"supplied address was %d bytes",length) );
		String[] split = addressStr.split(":");
		for(String s : split) {
			// A part that is not hex makes parseInt throw NumberFormatException, which is not
			// caught here.
			int intVal = Integer.parseInt(s,16);
			if(intVal > 255) throw new IllegalArgumentException(String.format("Invalid length of address, a BLE address is 6 bytes, but " +
					"supplied address was %d bytes",length) );
			addrList.add(intVal);
		}
		
		// Delegating to the Integer[] setter checks the length again and refreshes the cached
		// string.
		Integer[] array = addrList.toArray(new Integer[addrList.size()]);
		setAddress(array);
	}

	private void stringify() {
		StringBuilder str = new StringBuilder();
		for(int i=0;i<address.length;i++) {
			String hexByte = Integer.toHexString(address[i]);
			// Pads single digits, so 5 becomes "05"; toHexString gives lowercase, so input "1B"
			// prints as "1b".
			if(hexByte.length()==1) hexByte = "0"+hexByte;
			str.append(hexByte);
			// Adds a colon only after the first five bytes, giving 17 characters in all.
			if(i<5) str.append(":");
		}
		asString = str.toString();
	}

	public Integer[] asArray() {
		return this.address;
	}
	
	public int[] asIntArray() {
		int[] intArray = new int[6];
		for(int i=0;i<address.length;i++) {
			intArray[i] = address[i];
		}
		return intArray;
	}
	
	@Override
	public String toString() {
		return asString;
	}
	

	@Override
	public boolean equals(Object obj) {
		if( obj == null) return false;
		if( this == obj ) return true;
		if( !(obj instanceof BleAddress)) return false;

		BleAddress addr = (BleAddress) obj;
		return Arrays.equals( addr.address, this.address );
	}

	@Override
	public int hashCode() {
		// Equal arrays always produce equal cached strings, so this stays consistent with equals.
		return this.asString.hashCode();
	}	
}
