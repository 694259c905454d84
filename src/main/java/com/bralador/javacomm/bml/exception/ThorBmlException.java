/*
 * Checked exception thrown when a BML node carries an unexpected or unknown tag.
 */
package com.bralador.javacomm.bml.exception;

public class ThorBmlException extends ThorConfigCheckedException {

	public ThorBmlException(String msg) {
		super(msg);
	}
}
