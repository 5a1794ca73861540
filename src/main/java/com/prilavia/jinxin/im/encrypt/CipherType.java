/*
 * Defines the one-byte cipher ids, each with its own length check, encryption and decryption. AES
 * work goes to JinXinCipher and RC6 work goes to RC6. The login variant first byte-swaps data
 * through JinXinCipher.convert. getCipherType maps a received id back to its constant.
 */
package com.prilavia.jinxin.im.encrypt;

public enum CipherType {

	 NO_CIPHER((byte)0){
		@Override
		public boolean veriferLength(int dataLen, int fillLen) {
			return fillLen == 0;
		}
		 
		@Override
		public byte[] decrypt(byte[] key, byte[] data) throws Exception {
			return data;
		}
		
		@Override
		public byte[] encrypt(byte[] key, byte[] data) throws Exception {
			return data;
		}
	},
	AES_C(1) {
		// Example: dataLen 32 with fillLen 5 passes, but dataLen 30 fails whatever the fill.
		@Override
		public boolean veriferLength(int dataLen, int fillLen) {
			//长度为16倍数,填充长度小于16
			return dataLen % 16 == 0 && fillLen < 16;
		}

		@Override
		public byte[] decrypt(byte[] key, byte[] data) throws Exception {
			return JinXinCipher.decryptAesEcbNopadding(key, data);
		}
		
		@Override
		public byte[] encrypt(byte[] key, byte[] data) throws Exception {
			return JinXinCipher.encryptAesEcbNopadding(key, data);
		}
	},
	RC6_C(2) {
		@Override
		public boolean veriferLength(int dataLen, int fillLen) {
			//长度为16倍数,填充长度小于16
			return dataLen % 16 == 0 && fillLen < 16;
		}
		
		
		@Override
		public byte[] decrypt(byte[] key, byte[] data) throws Exception {
			return RC6.decrypt(data, key);
		}
		
		@Override
		public byte[] encrypt(byte[] key, byte[] data) throws Exception {
			return RC6.encrypt(data, key);
		}
	},
	//加解密前先对数据做字节交换转换
	AES_C_LOGIN((byte)255) {
		
		// Returns false for every length pair, so this check never accepts login data.
		@Override
		public boolean veriferLength(int dataLen, int fillLen) {
			 //不验证
			return false;
		}
		
		// convert rewrites the caller's array in place before AES runs on it.
		@Override
		public byte[] decrypt(byte[] key, byte[] data) throws Exception {
			return JinXinCipher.decryptAesEcbNopadding(key, JinXinCipher.convert(data));
		}
		
		@Override
		public byte[] encrypt(byte[] key, byte[] data) throws Exception {
			return JinXinCipher.encryptAesEcbNopadding(key, JinXinCipher.convert(data));
		}
	};

	public final byte id;

	public abstract boolean veriferLength(int dataLen, int fillLen);


	public abstract byte[] decrypt(byte[] key, byte[] date) throws Exception;
	
	public abstract byte[] encrypt(byte[] key, byte[] data) throws Exception;
	
	
	
	/**
	 * Takes an int so that 255 can be written; it narrows to byte -1, the value getCipherType must
	 * receive.
	 */
	private CipherType(int id) {
		this.id = (byte) id;
	}

	/**
	 * Linear scan of values(); an id that no constant carries yields null, so callers must check.
	 */
	public static CipherType getCipherType(byte id) {
		for (CipherType ecaType : values()) {
			if (ecaType.id == id)
				return ecaType;
		}
		return null;
	}
}
