/*
 * Checked Thor exception with an optional message and no extra state.
 */
package com.bralador.javacomm.bt.exceptions;

public class ThorNotConnectedError extends ThorConfigCheckedException {

	public ThorNotConnectedError(){
		super();
	}
	public ThorNotConnectedError(String text){
		super(text);
	}

}
