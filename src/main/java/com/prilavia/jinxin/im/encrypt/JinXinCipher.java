/*
 * Wraps a cipher type and key bytes and runs encryption or decryption on whole byte arrays. AES
 * goes through javax.crypto with ECB and no padding, and data is zero-padded to 16-byte blocks
 * before encryption. Each static helper builds a CipherKey, borrows a Cipher with getCihper, calls
 * doFinal and returns the Cipher with freeCipher. The useCache flag picks between per-key pools
 * held in a shared Guava cache and a new Cipher on every call.
 */
package com.prilavia.jinxin.im.encrypt;

import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.eldanex.base.ObjectPool;
import com.eldanex.base.function.Function0;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JinXinCipher {


	/**
	 * Shared instance: newInstance returns this one object for every NO_CIPHER request.
	 */
	public static final JinXinCipher NO_CIPHER = new JinXinCipher(
			CipherType.NO_CIPHER, "");
	private static boolean useCache = true;

	public static void userCacheCipher() {
		JinXinCipher.useCache = true;
	}

	public static JinXinCipher newInstance(CipherType cipherType, String key) {
		if (cipherType == CipherType.NO_CIPHER) {
			return NO_CIPHER;
		}
		return new JinXinCipher(cipherType, key);
	}

	public final CipherType cipherType;

	final byte[] key;

	/**
	 * getBytes uses the platform default charset, so the key length in bytes depends on it;
	 * Cipher.init rejects lengths AES does not accept.
	 */
	private JinXinCipher(CipherType cipherType, String key) {
		super();
		this.cipherType = cipherType;
		this.key = key.getBytes();
	}

	/**
	 * Mirrors CipherType.decrypt with this instance's key; the null fall-through is reached only
	 * by a constant the switch lists no case for.
	 */
	public byte[] decrypt(byte[] data) throws Exception {

		switch (cipherType) {
		case NO_CIPHER:
			return data;
		case AES_C:
			return decryptAesEcbNopadding(key, data);
		case AES_C_LOGIN:
			return decryptAesEcbNopadding(key, convert(data));
		case RC6_C:
			return RC6.decrypt(data, key);
		default:
			break;
		}
		return null;
	}
	
	public byte[] encrypt(byte[] data) throws Exception {

		switch (cipherType) {
		case NO_CIPHER:
			return data;
		case AES_C:
			return encryptAesEcbNopadding(key, data);
		case AES_C_LOGIN:
			return encryptAesEcbNopadding(key, convert(data));
		case RC6_C:
			return RC6.encrypt(data, key);
		default:
			break;
		}
		return null;
	}
	
	
	
	/**
	 * Cache key for the cipher pools; a new instance is built on every call, so lookups rely on
	 * the content-based equals and hashCode.
	 */
	static class CipherKey {
		final byte[] key;
		final String algorithm;
		final String transformation; // algorithm[/mode/padding]
		final int decryptMode; // Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE

		public CipherKey(byte[] key, String algorithm, String transformation,
				int decryptMode) {
			super();
			this.key = key;
			this.algorithm = algorithm;
			this.transformation = transformation;
			this.decryptMode = decryptMode;
		}
		
		
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((algorithm == null) ? 0 : algorithm.hashCode());
			result = prime * result + decryptMode;
			// Arrays.hashCode hashes the key bytes, so two separate arrays with equal contents
			// land in the same bucket.
			result = prime * result + Arrays.hashCode(key);
			result = prime
					* result
					+ ((transformation == null) ? 0 : transformation.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CipherKey other = (CipherKey) obj;
			if (algorithm == null) {
				if (other.algorithm != null)
					return false;
			} else if (!algorithm.equals(other.algorithm))
				return false;
			if (decryptMode != other.decryptMode)
				return false;
			// Compares key contents, not array identity; with reference equality every call would
			// miss and build a new pool.
			if (!Arrays.equals(key, other.key))
				return false;
			if (transformation == null) {
				if (other.transformation != null)
					return false;
			} else if (!transformation.equals(other.transformation))
				return false;
			return true;
		}

		
	}

	/**
	 * No size or expiry is set, so one pool is kept for each distinct key, transformation and mode
	 * ever used.
	 */
	final static LoadingCache<CipherKey, ObjectPool<Cipher>> map = CacheBuilder.newBuilder()
			.build(CacheLoader.from(new Function<CipherKey, ObjectPool<Cipher>>() {

				public ObjectPool<Cipher> apply(final CipherKey cihperKey) {
					return new ObjectPool<Cipher>(10, new Function0<Cipher>() {
						// Factory for pooled entries: each Cipher is initialised once for its key
						// and mode and reused afterwards.
						public Cipher apply() throws Exception {
							SecretKeySpec skeySpec = new SecretKeySpec(cihperKey.key, cihperKey.algorithm);

							Cipher cipher = Cipher.getInstance(cihperKey.transformation);
							cipher.init(cihperKey.decryptMode, skeySpec);
							return cipher;
						}
					});
				}
			}));

	/**
	 * getUnchecked wraps a loader failure in Guava's unchecked exception; the uncached branch
	 * throws Cipher.getInstance or init errors directly.
	 */
	private static Cipher getCihper(CipherKey cipherKey) throws Exception {
		Cipher cipher;
		if (useCache) {
			ObjectPool<Cipher> pool = map.getUnchecked(cipherKey);
			cipher = pool.get();
		} else {
			SecretKeySpec skeySpec = new SecretKeySpec(cipherKey.key, cipherKey.algorithm);
			cipher = Cipher.getInstance(cipherKey.transformation);
			cipher.init(cipherKey.decryptMode, skeySpec);
		}
		return cipher;
	}

	/**
	 * Looks the pool up again through an equal CipherKey, so the Cipher goes back to the pool it
	 * came from; doFinal has already reset it to its initialised state.
	 */
	private static void freeCipher(CipherKey cipherKey,Cipher cipher) {
		if (useCache) {
			ObjectPool<Cipher> pool = map.getUnchecked(cipherKey);
			pool.free(cipher);
		}
	}

	static byte[] decryptAesEcbNopadding(byte[] key, byte[] data) throws Exception {
		CipherKey cipherKey = new CipherKey(key,"AES", "AES/ECB/NoPadding", Cipher.DECRYPT_MODE);
		Cipher cipher = getCihper(cipherKey);
		// NoPadding demands a whole number of 16-byte blocks, otherwise doFinal throws; the
		// plaintext comes back at the full padded length.
		byte[] result = cipher.doFinal(data);
		freeCipher(cipherKey, cipher);
		return result;
	}
	
	static byte[] encryptAesEcbNopadding(byte[] key, byte[] data) throws Exception {
		CipherKey cipherKey = new CipherKey(key, "AES","AES/ECB/NoPadding", Cipher.ENCRYPT_MODE);
		
		Cipher cipher = getCihper(cipherKey);
		byte[] dataCpy;
		//填充到16的倍数
		if (data.length % 16 == 0) {
			dataCpy  = data;
		}else{
			// Rounds up to the next multiple of 16 and zero-fills the tail, e.g. 20 bytes become
			// 32 with 12 zeros.
			dataCpy = new byte[(data.length + (16 - 1)) / 16 * 16];
			System.arraycopy(data, 0, dataCpy, 0, data.length);	
		}
		byte[] result = cipher.doFinal(dataCpy);
		freeCipher(cipherKey, cipher);
		return result;
	}
	
	
	/**
	 * Uses the same borrow, doFinal and free sequence as the AES helpers, with RC6 as both
	 * algorithm and transformation.
	 */
	static byte[] decryptRc6(byte[] key, byte[] data) throws Exception {
		CipherKey cipherKey = new CipherKey(key,"RC6", "RC6", Cipher.DECRYPT_MODE);
		Cipher cipher = getCihper(cipherKey);
		byte[] result = cipher.doFinal(data);
		freeCipher(cipherKey, cipher);
		return result;
	}
	
	static byte[] encryptRc6(byte[] key, byte[] data) throws Exception {
		CipherKey cipherKey = new CipherKey(key, "RC6","RC6", Cipher.ENCRYPT_MODE);
		Cipher cipher = getCihper(cipherKey);
		final int blockSize = 16;
		byte[] dataCpy;
		//填充到16的倍数
		if (data.length % blockSize == 0) {
			dataCpy  = data;
		}else{
			// Same round-up as AES: 33 bytes become 48.
			dataCpy = new byte[(data.length + (blockSize - 1)) / blockSize * blockSize];
			System.arraycopy(data, 0, dataCpy, 0, data.length);	
		}
		
		
		byte[] result = cipher.doFinal(dataCpy);
		freeCipher(cipherKey, cipher);
		return result;
	}
	
	
	/**
	 * 前半部分偶数下标的字节与后半部分对应位置的字节交换(原地修改)
	 * @param data
	 */
	static byte[] convert(byte[] data) {
		
		// Example with length 8: half is 4, and i takes 0 and 2, so bytes 0↔4 and 2↔6 swap. With
		// length 7, half is 3, swaps 0↔3 and 2↔5 happen and byte 6 stays put. Running it twice
		// restores the input.
		final int half = data.length / 2;
		
		for (int i = 0; i < half; i += 2) {
			swap(data, i, i + half);
		}
		
		return data;
	
	}
	
	
	private static void swap(byte[] a,int i,int j){
		byte t = a[i];
		a[i] = a[j];
		a[j] = t;
		
	}
	
}
