package com.selnoto.charge.nfc;

/**
 * Byte helpers for the card readers.
 */
public final class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private Util() {
	}

	/** Upper-case hex, two digits a byte. */
	public static String toHexString(byte[] b) {
		return toHexString(b, 0, b.length);
	}

	public static String toHexString(byte[] b, int off, int len) {
		char[] buf = new char[len * 2];
		for (int i = 0; i < len; i++) {
			int v = b[off + i] & 0xFF;
			// The high nibble comes first: 0xAB gives "AB".
			buf[i * 2] = HEX[v >>> 4];
			buf[i * 2 + 1] = HEX[v & 0x0F];
		}
		return new String(buf);
	}

	/** Big-endian unsigned value of len bytes at off. */
	public static int toInt(byte[] b, int off, int len) {
		int ret = 0;
		for (int i = 0; i < len; i++) {
			// Four bytes fit an int, but a first byte of 0x80 or above gives a negative value. 00
			// 00 27 10 gives 10000.
			ret = (ret << 8) | (b[off + i] & 0xFF);
		}
		return ret;
	}
}
