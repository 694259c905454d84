package com.bralador.javacomm.bt.exceptions;

/** 
 * BLE we have in the past been connected but now we are disconnected
 */
public class ThorDisconnectedError extends ThorConfigCheckedException {
	/**
	 * Checked despite the Error suffix; it does not extend java.lang.Error.
	 */
	public ThorDisconnectedError(){
		super();
	}
	public ThorDisconnectedError(String text){
		super(text);
	}


}
