/*
 * Lists file-service command codes, where the top two bits give the kind and the low bits the
 * operation, so each request and its response differ only in bit 0x40.
 */
package com.bralador.javacomm.bcp;

public enum FsrvCmd {
	OPEN_REQ(0x00), OPEN_RSP(0x40),

	WRITE_BLOCK_REQ(0x01), WRITE_BLOCK_RSP(0x41), WRITE_BLOCK_BC_CMD(0x81), WRITE_BLOCK_BC_EVT(0xC1),

	READ_BLOCK_REQ(0x02), READ_BLOCK_RSP(0x42),

	CLOSE_REQ(0x03), CLOSE_RSP(0x43),

	GET_NO_FILES_REQ(0x04), GET_NO_FILES_RSP(0x44),

	GET_FILE_INFO_REQ(0x05), GET_FILE_INFO_RSP(0x45),

	ADVERTISE_FILE_EVT(0xC0), STOP_ADVERTISE_FILE_CMD(0x80);

	private final byte cmd;

	public byte cmd() {
		return cmd;
	}

	FsrvCmd(int cmd) {
		this.cmd = (byte) cmd;
	}

	public static FsrvCmd from(int v) {
		return from((byte) v);
	}

	public static FsrvCmd from(byte v) {
		// Masking with 0xff lets negative bytes such as (byte) 0xC1 match the unsigned case
		// labels.
		switch (v & 0xff) {
		case 0x00:
			return OPEN_REQ;
		case 0x40:
			return OPEN_RSP;
		case 0x01:
			return WRITE_BLOCK_REQ;
		case 0x41:
			return WRITE_BLOCK_RSP;
		case 0x81:
			return WRITE_BLOCK_BC_CMD;
		case 0xc1:
			return WRITE_BLOCK_BC_EVT;
		case 0x02:
			return READ_BLOCK_REQ;
		case 0x42:
			return READ_BLOCK_RSP;
		case 0x03:
			return CLOSE_REQ;
		case 0x43:
			return CLOSE_RSP;
		case 0x04:
			return GET_NO_FILES_REQ;
		case 0x44:
			return GET_NO_FILES_RSP;
		case 0x05:
			return GET_FILE_INFO_REQ;
		case 0x45:
			return GET_FILE_INFO_RSP;
		case 0xc0:
			return ADVERTISE_FILE_EVT;
		case 0x80:
			return STOP_ADVERTISE_FILE_CMD;
		default:
			throw new IllegalArgumentException(String.format("Invalid cmd value: 0x%02x", v));
		}
	}

	/**
	 * The high order bits tell what kind of value we have
	 * 
	 * 0x00 request 0x40 response 0x80 command 0xC0 event
	 * 
	 */
	public boolean isReq() {
		return (cmd & 0xC0) == 0;
	}

	public boolean isRsp() {
		return (cmd & 0xC0) == 0x40;
	}

	public boolean isCmd() {
		return (cmd & 0xC0) == 0x80;
	}

	public boolean isEvt() {
		return (cmd & 0xC0) == 0xC0;
	}

	/**
	 * Uses only the argument and sets 0x40: READ_BLOCK_REQ 0x02 becomes READ_BLOCK_RSP 0x42, and
	 * WRITE_BLOCK_BC_CMD 0x81 becomes WRITE_BLOCK_BC_EVT 0xC1.
	 */
	public FsrvCmd getRsp(FsrvCmd req) {
		return FsrvCmd.from((req.cmd() & 0xFF) | 0x40);
	}

	/**
	 * Clears 0x40, so ADVERTISE_FILE_EVT 0xC0 gives STOP_ADVERTISE_FILE_CMD 0x80 and OPEN_RSP 0x40
	 * gives OPEN_REQ 0x00.
	 */
	public static FsrvCmd getReq(FsrvCmd event) {
		return FsrvCmd.from((event.cmd() & 0xFF) & ~0x40);
	}


}
