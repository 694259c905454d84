package com.bralador.javacomm.bt.exceptions;

/** 
 * BLE we have in the past been connected
 *
 */
public class ThorStillConnectedError extends ThorConfigCheckedException {

	/**
	 * Checked, like its siblings; the no-argument form leaves the message null.
	 */
	public ThorStillConnectedError(){
		super();
	}
	public ThorStillConnectedError(String text){
		super(text);
	}


}
