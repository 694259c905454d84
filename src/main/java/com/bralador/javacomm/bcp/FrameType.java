/*
 * Names the five frame kinds stored in the upper 3 bits of a frame's type byte; from throws on any
 * code other than 0 to 4.
 */
package com.bralador.javacomm.bcp;

public enum FrameType {
	SINGLE_FRAME(0), FIRST_FRAME(1), EVEN_FRAME(2), ODD_FRAME(3), LAST_FRAME(4);

	private byte val;

	public byte value() {
		return val;
	}

	FrameType(int v) {
		val = (byte) v;
	}

	public static FrameType from(byte ftint) {
		switch (ftint) {
		case 0:
			return SINGLE_FRAME;
		case 1:
			return FIRST_FRAME;
		case 2:
			return EVEN_FRAME;
		case 3:
			return ODD_FRAME;
		case 4:
			return LAST_FRAME;
		default:
			throw new IllegalArgumentException("Unknown frame type: " + ftint);
		}
	}

	public static FrameType from(int v) {
		return from((byte) v);
	}

	/**
	 * Prints the code in hex, e.g. "0x02" for EVEN_FRAME.
	 */
	@Override
	public String toString() {
		return String.format("0x%02X", val);
	}
}
