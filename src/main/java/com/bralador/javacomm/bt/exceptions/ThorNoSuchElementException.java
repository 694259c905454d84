/*
 * Checked Thor exception for an absent element, with or without a message.
 */
package com.bralador.javacomm.bt.exceptions;

/**
 * An element do not exists
 *
 */
public class ThorNoSuchElementException extends ThorConfigCheckedException {
	public ThorNoSuchElementException(String text){
		super(text);
	}
	public ThorNoSuchElementException(){
		super();
	}
}
