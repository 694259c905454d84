package com.bralador.javacomm.bt.exceptions;

/**
 * General exception for BLE
 *
 */
public class ThorBleException extends ThorConfigCheckedException {
	/**
	 * Checked, so callers must catch or declare it; a message is required.
	 */
	public ThorBleException(String text){
		super(text);
	}
}
