/*
 * Converts between bytes and upper-case hex text, reads an unsigned little-endian short from the
 * start of an array, and inflates zlib data. Every method is static and keeps no state. Each
 * method's own doc gives its rule for null or bad input.
 */
package com.prilavia.jinxin.im.bean;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Hex text and zlib helpers for the IM packets.
 */
public class HexUtil {

	/**
	 * Indexed by a nibble value from 0 to 15.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Bytes to upper-case hex text, two characters a byte; null gives "".
	 */
	public static String byte2hex(byte[] b) {
		if (b == null) {
			return "";
		}
		char[] out = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The shift keeps the sign of a negative byte, so the mask is what brings the high
			// nibble into 0..15. For example, 0xFF is -1, -1 >> 4 is -1, and -1 & 0x0F is 15,
			// giving "F". A byte of 0x3C gives "3C".
			out[i * 2] = HEX[(b[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[b[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * Hex text (either case) to bytes; null gives an empty array. Text of odd length or with a
	 * character that is not a hex digit throws IllegalArgumentException.
	 */
	public static byte[] hex2byte(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length is odd: " + hex.length());
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit gives -1 for a character that is not a radix-16 digit. For example,
			// "3c" gives hi 3 and lo 12, so out[i] is 0x3C.
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * The first two bytes as an unsigned little-endian short (78 DA gives 0xDA78); fewer than two
	 * bytes give 0.
	 */
	public static int byteToShort(byte[] b) {
		if (b == null || b.length < 2) {
			return 0;
		}
		// Masking each byte to 0..255 stops sign extension, so the result always lies in 0..65535.
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
	}

	/**
	 * Inflates zlib data; data that does not inflate gives null.
	 */
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// The capacity is only a starting size; the stream grows as inflated bytes arrive.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// inflate returns 0 without finishing when it wants more input or a preset
				// dictionary, and neither will ever come. Without this check the loop would never
				// end.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					// Truncated data: nothing more can come out.
					return null;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			return null;
		} finally {
			// Frees the inflater's native memory on every path, including the null returns.
			inflater.end();
		}
		return out.toByteArray();
	}
}
