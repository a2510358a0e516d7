package cn.rf.hz.socket.controller;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hex and int helpers of the upgrade protocol: frames travel as upper-case hex strings, numbers
 * are big-endian.
 */
public class MyMD5Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * "0A1b" gives {0x0A, 0x1B}.
	 */
	public static byte[] hexStringToByte(String hex) {
		// With an odd-length string the last digit is ignored. Upper- and lower-case digits both
		// parse.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (Character.digit(hex.charAt(i * 2), 16) << 4 | Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return result;
	}

	/**
	 * Two upper-case hex digits per byte, {0x0A, 0xFF} gives "0AFF".
	 */
	public static String byteToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The & 0x0F drops the sign bits that >> copies from a negative byte, so 0xFF gives
			// index 15, not a negative one.
			sb.append(HEX[(b[i] >> 4) & 0x0F]);
			sb.append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Same as byteToHexString in lower case; its caller upper-cases the result.
	 */
	public static String byteUserToHexString(byte[] b) {
		return byteToHexString(b).toLowerCase();
	}

	/**
	 * The 2-byte length field of a frame: 10 gives "000A".
	 */
	public static String intToHexString(int value) {
		return intToFileLenHexString(value, 2);
	}

	/**
	 * value as len big-endian bytes in hex: (64, 4) gives "00000040".
	 */
	public static String intToFileLenHexString(int value, int len) {
		// A value wider than len bytes is not cut: (256, 1) gives "100". A negative value gives 8
		// digits of its two's complement.
		String hex = Integer.toHexString(value).toUpperCase();
		while (hex.length() < len * 2) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * ASCII text of a hex string: "4D42" gives "MB".
	 */
	public static String convertHexToString(String hex) {
		// The bytes are decoded with the platform default charset.
		return new String(hexStringToByte(hex));
	}

	/**
	 * 4 bytes, big-endian: 256 gives {0, 0, 1, 0}.
	 */
	public static byte[] int2byteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] getBytesFromFile(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// If the file turns out shorter than this length, readFully throws and the method
			// returns null.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}
}
