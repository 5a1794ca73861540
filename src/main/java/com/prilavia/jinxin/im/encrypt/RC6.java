/*
 * Encrypts and decrypts byte arrays with RC6, treating each 16-byte block on its own under the
 * same key. encrypt pads the data first, while decrypt requires whole blocks. Both run the blocks
 * through process.
 */
package com.prilavia.jinxin.im.encrypt;

import org.bouncycastle.crypto.engines.RC6Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC6 in ECB mode with zero fill to whole 16-byte blocks, as CipherType.RC6_C uses it; the block
 * work is handed on to BouncyCastle's RC6 engine.
 */
public class RC6 {

	private static final int BLOCK_SIZE = 16;

	public static byte[] encrypt(byte[] data, byte[] key) {
		// in holds the plain text in whole blocks. It is data itself when the length is already a
		// multiple of 16, which includes empty data and gives an empty result. Otherwise it is a
		// zeroed copy rounded up: 20 bytes become (20 + 15) / 16 * 16 = 32, with 12 zero bytes at
		// the end.
		byte[] in;
		// 填充到16的倍数
		if (data.length % BLOCK_SIZE == 0) {
			in = data;
		} else {
			in = new byte[(data.length + (BLOCK_SIZE - 1)) / BLOCK_SIZE * BLOCK_SIZE];
			System.arraycopy(data, 0, in, 0, data.length);
		}
		return process(true, in, key);
	}

	/**
	 * data must be whole blocks; the zero fill stays on the result.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		if (data.length % BLOCK_SIZE != 0) {
			throw new IllegalArgumentException("RC6 data length " + data.length + " is not a multiple of " + BLOCK_SIZE);
		}
		return process(false, data, key);
	}

	/**
	 * A new engine is made on each call, so calls share no state. out has the input's length, and
	 * processBlock runs once for each 16-byte block.
	 */
	private static byte[] process(boolean encrypt, byte[] in, byte[] key) {
		RC6Engine engine = new RC6Engine();
		engine.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[in.length];
		for (int off = 0; off < in.length; off += BLOCK_SIZE) {
			engine.processBlock(in, off, out, off);
		}
		return out;
	}
}
