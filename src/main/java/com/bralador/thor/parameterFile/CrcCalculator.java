package com.bralador.thor.parameterFile;

/**
 * CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR.
 * "123456789" gives 0x29B1. The BCP frame check (com.bralador.javacomm.bcp.Crc) uses this same
 * calculation.
 */
public class CrcCalculator {

    public CrcCalculator() {
    }

    /**
     * @return the CRC in the low 16 bits, 0..0xFFFF
     */
    public int caluclateCrc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
