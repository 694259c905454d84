/*
 * Maps BCP data type codes to constants; codes with no constant, such as 5, 6, 13 or 14, make from
 * throw.
 */
package com.bralador.javacomm.bcp;

public enum BcpType {
	UINT8(0), UINT16(1), UINT32(2), UINT64(3), UINT128(4), BLOB(7), INT8(8), INT16(9), INT32(10), INT64(11), INT128(12), STRING(
			15);

	private final byte value;

	BcpType(byte value) {
		this.value = value;
	}

	BcpType(int value) {
		this((byte) value);
	}

	static BcpType from(byte datatype) {
		switch (datatype) {
		case 0:
			return UINT8;
		case 1:
			return UINT16;
		case 2:
			return UINT32;
		case 3:
			return UINT64;
		case 4:
			return UINT128;
		case 7:
			return BLOB;
		case 8:
			return INT8;
		case 9:
			return INT16;
		case 10:
			return INT32;
		case 11:
			return INT64;
		case 12:
			return INT128;
		case 15:
			return STRING;
		}

		throw new RuntimeException(String.format("Unknown type %d", datatype));
	}
}
