/*
 * Converts between Java strings and the BCP form of a length byte, UTF-8 text and a trailing zero,
 * where the length counts the text plus the zero.
 */
package com.bralador.javacomm.bcp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BcpString {
	private String text;

	public BcpString(String s) {
		this.text = s;
	}

	/**
	 * Leaves bb after the string; 03 'h' 'i' 00 gives "hi", and a length of 0 gives "" without
	 * reading further.
	 */
	public BcpString(ByteBuffer bb) {
		int len = bb.get() & 0xff;
		if (len == 0) {
			text = "";
		} else {
			if (len > bb.remaining()) {
				throw new RuntimeException("Malformed BCP string");
			}
			byte[] payload = new byte[len];
			bb.get(payload);
			if (payload[len - 1] != 0) {
				throw new RuntimeException("Malformed BCP string");
			}
			text = new String(payload, 0, len - 1, StandardCharsets.UTF_8);
		}
	}

	/**
	 * {3, 'h', 'i', 0} gives "hi"; arrays under 2 bytes give "".
	 */
	public BcpString(byte[] strData) {
		if (strData.length == 0) {
			text = "";
		} else {
			byte[] copy = new byte[strData.length];
			System.arraycopy(strData, 0, copy, 0, strData.length);
			if (copy.length >= 2) {
				int len = copy[0] & 0xff;
				if (len >= copy.length || copy[len] != 0) {
					throw new RuntimeException("Malformed BCP string");
				}
				text = new String(copy, 1, Math.max(len - 1, 0), StandardCharsets.UTF_8);
			} else {
				text = "";
			}
		}
	}

	/**
	 * Counts the text and its zero, not the length byte.
	 */
	public int size() {
		return text.getBytes(StandardCharsets.UTF_8).length + 1;
	}

	public byte[] bcpStr() {
		byte[] xx = text.getBytes(StandardCharsets.UTF_8);
		byte[] ret = new byte[xx.length + 2];
		// 253 keeps the length byte, text plus one, within 254.
		if (xx.length > 253) {
			throw new RuntimeException("Risky business");
		}
		ret[0] = (byte) (xx.length + 1);
		System.arraycopy(xx, 0, ret, 1, xx.length);
		ret[ret.length - 1] = 0;
		return ret;
	}

	public String javaStr() {
		return text;
	}

	public BcpString copy() {
		return new BcpString(bcpStr());
	}
}
