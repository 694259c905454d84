package com.bralador.javacomm.bt.exceptions;

/**
 * A peer do not have an address
 *
 */
public class ThorNoAddressException extends ThorConfigCheckedException {
	/**
	 * A message is always required; there is no no-argument constructor.
	 */
	public ThorNoAddressException(String text){
		super(text);
	}
}
