package com.bralador.javacomm.bt.exceptions;

/**
 * Checked exception for Thor communication exceptions.
 */
public class ThorConfigCheckedException extends Exception {

	/**
	 * Base checked type for the Thor exceptions in this package.
	 */
	public ThorConfigCheckedException() {
		super();
	}

	public ThorConfigCheckedException(String text) {
		super(text);
	}
}
