package com.prilavia.jinxin.im.encrypt;

import java.nio.ByteBuffer;

/**
 * @ClassName: TcpPackBuffer
 * @Description: 基础数据协议
 */
public class TcpPackBuffer {
	
	public static final short MAX_BODY_LENGTH = 2048;// 最大包体长度

	public static final byte[] START_FLAG = { 3, 2, 1 }; // 包头标志

	public static final byte[] END_FLAG = { 6, 5, 4 }; // 包尾标志
	
	private static final int HEAD_LENGTH = 8; // 不包含包头包尾标志长度

	private short sequence = (short) (Math.random() * 2000); // 随机起始序号
	
	private final ProtocolsType protocolsType;
	
	public byte[] key; // 数据加密密钥
	
	private CipherType cipherType;

	/**
	 * 构建包v1
	 */
	public static TcpPackBuffer newCProtocolsInstance(byte key[], CipherType cipherType){
		return newCProtocolsInstance(key, cipherType, ProtocolsType.CV1);
	}
	
	/**
	 * 构建包
	 */
	public static TcpPackBuffer newCProtocolsInstance(byte key[], CipherType cipherType, ProtocolsType protocolsType){
		return new TcpPackBuffer(key, cipherType, protocolsType);
	}
	
	private TcpPackBuffer(byte key[], CipherType cipherType, ProtocolsType protocolsType) {
		this.key = key;
		this.cipherType = cipherType;
		this.protocolsType = protocolsType;
	}
	
	public void setKey(byte key[]){
		this.key = key;
	}
	
	/**
	 * 改变密码库类型
	 * @param cipherType
	 */
	public void setCipherType(CipherType cipherType){
		this.cipherType = cipherType;
	}
	
	/**
	 * 编码
	 * @param body  body
	 * @return buffer
	 * @throws Exception
	 */
	public byte[] pack(byte body[])throws Exception{
		// Uses the cipher type held by this instance, which setCipherType can change between
		// calls.
		return pack(body, cipherType);
	}
	
	/**
	 * 
	 * <p>Title: pack</p>   
	 * <p>Description: 编码</p>   
	 * @param body
	 * @param cipherType 临时指定密码库类型
	 * @return
	 * @throws Exception
	 */
	public byte[] pack(byte body[], CipherType cipherType)throws Exception{
		// The length check applies to the plain body only; the ciphertext may be longer than
		// MAX_BODY_LENGTH.
		if(body.length > MAX_BODY_LENGTH)
			throw new IllegalArgumentException("打包包体长度：" + body.length + " 超过限制" + MAX_BODY_LENGTH);
		byte temp[] = cipherType.encrypt(key, body);
		// The frame is 3 start bytes, an 8-byte header, the ciphertext, then 3 end bytes; a
		// 100-byte ciphertext gives a 114-byte frame.
		byte buffer[] = new byte[START_FLAG.length + HEAD_LENGTH + temp.length + END_FLAG.length];
		int pos = 0;
		System.arraycopy(START_FLAG, 0, buffer, pos, START_FLAG.length);
		pos += START_FLAG.length;
		buffer[pos] = protocolsType.version;
		pos += 1;
		// The sequence starts at a random value and wraps as a short; each call advances it by
		// one, so pack is not safe to call from several threads at once. The header's shorts are
		// written in the protocol's byte order.
		ByteBuffer header = ByteBuffer.wrap(buffer).order(protocolsType.byteOrder);
		header.putShort(pos, sequence++);
		pos += 2;
		buffer[pos] = cipherType.id;
		pos += 1;
		header.putShort(pos, (short) temp.length); // 密文长度
		pos += 2;
		// The offset is how many bytes encryption added; a 16-byte body that encrypts to 32 bytes
		// writes 16.
		header.putShort(pos, (short) (temp.length - body.length)); // 加密数据偏移量
		pos += 2;
		System.arraycopy(temp, 0, buffer, pos, temp.length);
		pos += temp.length;
		System.arraycopy(END_FLAG, 0, buffer, pos, END_FLAG.length);
		return buffer;
	}
}
