/*
 * Checked Thor exception whose no-argument form uses the message "Timeout".
 */
package com.bralador.javacomm.bt.exceptions;

/**
 * A timeout exception
 *
 */
public class ThorTimeoutError extends ThorConfigCheckedException {

	public ThorTimeoutError( ) {
		super("Timeout");
	}
	public ThorTimeoutError( String text ) {
		super(text);
	}
}
