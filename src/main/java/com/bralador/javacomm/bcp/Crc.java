package com.bralador.javacomm.bcp;

import com.bralador.thor.parameterFile.CrcCalculator;

/**
 * CRC-16 of BCP messages, the same CRC-16/CCITT-FALSE as the parameter files (CrcCalculator).
 */
public class Crc {

	private static final CrcCalculator CALCULATOR = new CrcCalculator();

	public static int calculateCrc(byte[] data) {
		return CALCULATOR.caluclateCrc(data);
	}

	public static boolean verifyCrc(byte[] data, int crc) {
		return calculateCrc(data) == (crc & 0xFFFF);
	}
}
