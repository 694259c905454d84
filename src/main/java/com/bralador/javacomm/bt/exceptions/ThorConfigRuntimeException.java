package com.bralador.javacomm.bt.exceptions;

/**
 * General purpose runtime exception for Thor
 */
public class ThorConfigRuntimeException extends RuntimeException {

	/**
	 * Unchecked; BleMessageId.fromByte throws it for unknown ids.
	 */
	public ThorConfigRuntimeException(String string) {
		super( string );
	}

	public ThorConfigRuntimeException() {
		super();
	}
}
