package com.bralador.javacomm.bt;

import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException;

/**
 * Enumerates the different messages Thor-BLE supports
 *
 */
public enum BleMessageId {
	/** The client wants to connect the the controller */
	ConnectionRequest(0),
	/** The controller rejects a no supported client */
	ConnectionReject(1),
	/** The controller accepts the client connection */
	ConnectionAccept(2),
	/** One of the peer terminates the connection */
	DisconnectNotification(3),
	/** Only one frame with one message */
	SingleFrame(4),
	/** First frame of a multi frame message,
	 *  contains the length of the entire message */
	FirstFrame(5),
	/** Part of the multi frame on an even numbered frame */
	EvenFrame(6),
	/** Part of the multi frame on an odd numbered frame */
	OddFrame(7),
	/** Last frame in a sequence */
	LastFrame(8),
	/** Dlib message */
	DlibMessage(256);
	
	/**
	 * Numeric id, matching the byte values that fromByte decodes for 0 to 8.
	 */
	private int id;

	
	private BleMessageId( int id ) {
		this.id = id;
	}

	/**
	 * Accepts only bytes 0 to 8. DlibMessage (256) cannot fit in a byte, so it is never returned
	 * here. Any other value throws the unchecked ThorConfigRuntimeException.
	 */
	public static BleMessageId fromByte(byte b) throws ThorConfigRuntimeException {
		switch(b) {
			case 0: return ConnectionRequest;
			case 1: return ConnectionReject;
			case 2: return ConnectionAccept;
			case 3: return DisconnectNotification;
			case 4: return SingleFrame;
			case 5: return FirstFrame;
			case 6: return EvenFrame;
			case 7: return OddFrame;
			case 8: return LastFrame;

			default:
				throw new ThorConfigRuntimeException("Unknown message id: " + b);
		}
	}

	public int id() {
		return this.id;
	}

}
