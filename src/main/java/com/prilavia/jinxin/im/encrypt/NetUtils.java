/*
 * Converts between byte arrays and shorts, ints, longs, strings and dotted addresses, always with
 * the lowest byte first. Readers check the length and throw DataTranslateException when the array
 * is too short; writers do not check. main round-trips sample values and prints the bytes.
 */
package com.prilavia.jinxin.im.encrypt;

public class NetUtils {

	// 操作 buf，带buf[]到int数值的相互转换
	public static void main(String[] s) {
		// 256 is written as bytes 0 1, lowest first, and read back as 256; the last two blocks
		// only print zero-filled arrays.
		short sValue = 256;
		int iValue = -99999;
		long lValue = -2147483649L;
		// short数值转换测试
		try {
			byte[] bytes = new byte[2];
			NetUtils.writeShort(bytes, 0, sValue);
			NetUtils.printArray("", bytes);
			System.out.println("sValue = " + NetUtils.makeShort(bytes, 0));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			byte[] bytes = new byte[4];
			NetUtils.writeInt(bytes, 0, iValue);
			NetUtils.printArray("", bytes);
			System.out.println("iValue = " + NetUtils.makeInt(bytes, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			byte[] bytes = new byte[8];
			NetUtils.writeLong(bytes, 0, lValue);
			NetUtils.printArray("", bytes);
			System.out.println("lValue = " + NetUtils.makeLong(bytes, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 打印输出测试

		try {
			byte[] bytes = new byte[8];
			printArray("", bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			byte[] bytes = new byte[4];
			printArray("", bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a full 4-byte int, so any nonzero bit in those four bytes gives true.
	 */
	public static boolean makeBoolean(byte[] bytes, int offset) throws DataTranslateException {
		int t = makeInt(bytes, offset);
		return t != 0;
	}

	/**
	 * 将一个unsigned byte转换成short
	 * 
	 * @param b byte to be converted
	 * @return converted short
	 */
	public static short makeByte(byte b) {
		// Example: byte -1 becomes 255, and 127 stays 127.
		return (short) (b < 0 ? b + 256 : b);
	}

	/**
	 * 将byte[]转换成unsigned short
	 * 
	 * @param bytes array to be converted
	 * @return converted int
	 * @throws DataTranslateException
	 */
	public static int makeShort(byte[] bytes, int offset) throws DataTranslateException {
		// Returns the value unsigned in an int: bytes FF FF give 65535.
		if (bytes.length < offset + 2) {
			throw new DataTranslateException();
		}
		int i0 = (bytes[offset + 0] & 0xFF);
		int i1 = (bytes[offset + 1] & 0xFF) << 8;

		return i0 | i1;
	}

	/**
	 * Same read, but the cast to short makes the result signed: bytes FF FF give -1.
	 */
	public static short makeShort2(byte[] bytes, int offset) throws DataTranslateException {
		if (bytes.length < offset + 2) {
			throw new DataTranslateException();
		}

		int i0 = (bytes[offset + 0] & 0xFF);
		int i1 = (bytes[offset + 1] & 0xFF) << 8;

		return (short) (i0 | i1);
	}

	/**
	 * 将byte[]转换成int
	 * 
	 * @param bytes array to be converted
	 * @return converted int
	 * @throws DataTranslateException
	 */
	public static int makeInt(byte[] bytes, int offset) throws DataTranslateException {
		// Byte 3 is shifted into the sign bit, so bytes 00 00 00 80 give Integer.MIN_VALUE.
		if (bytes.length < offset + 4) {
			throw new DataTranslateException();
		}

		int i0 = (bytes[offset + 0] & 0xFF);
		int i1 = (bytes[offset + 1] & 0xFF) << 8;
		int i2 = (bytes[offset + 2] & 0xFF) << 16;
		int i3 = (bytes[offset + 3] & 0xFF) << 24;

		return i0 | i1 | i2 | i3;
	}

	/**
	 * 将byte[]转换成long
	 * 
	 * @param bytes array to be converted
	 * @return converted long
	 * @throws DataTranslateException
	 */
	public static long makeLong(byte[] bytes, int offset) throws DataTranslateException {
		if (bytes.length < offset + 8) {
			throw new DataTranslateException();
		}
		// The 0xFFL masks widen each byte to long before shifting; an int mask would lose bytes 4
		// to 7.
		long l0 = (bytes[offset + 0] & 0xFFL);
		long l1 = (bytes[offset + 1] & 0xFFL) << 8;
		long l2 = (bytes[offset + 2] & 0xFFL) << 16;
		long l3 = (bytes[offset + 3] & 0xFFL) << 24;
		long l4 = (bytes[offset + 4] & 0xFFL) << 32;
		long l5 = (bytes[offset + 5] & 0xFFL) << 40;
		long l6 = (bytes[offset + 6] & 0xFFL) << 48;
		long l7 = (bytes[offset + 7] & 0xFFL) << 56;

		return l0 | l1 | l2 | l3 | l4 | l5 | l6 | l7;
	}

	/**
	 * 根据byte[]，返回一个字符串，该方法会自动去掉数组中的'\0'
	 * 
	 * @param bytes byte数组
	 * @return 转换后的字符串
	 */
	public static String makeString(byte[] bytes, int offset, int l) {
		// Stops at the first zero byte or after l bytes, e.g. "ab\0c" with l 4 gives "ab"; it uses
		// the platform default charset.
		int i = 0;
		while (i < l && bytes[offset + i] != '\0') {
			i++;
		}
		return new String(bytes, offset, i);
	}

	/**
	 * Same zero-stop scan, but decodes with the named charset and throws for an unknown name.
	 */
	public static String makeString(byte[] bytes, int offset, int length, String charrset) throws Exception {
		int i = 0;
		while (i < length && bytes[offset + i] != '\0') {
			i++;
		}
		return new String(bytes, offset, i, charrset);
	}

	/**
	 * 写short到bytes中指定的位置
	 * 
	 * @param bytes
	 * @param offset
	 * @param sh
	 */
	public static void writeShort(byte[] bytes, int offset, short sh) {
		// Writes the low byte first, the same order makeShort reads.
		bytes[offset + 0] = (byte) ((sh & 0x000000FF));
		bytes[offset + 1] = (byte) ((sh & 0x0000FF00) >>> 8);
	}

	/**
	 * 写整tInt到bytes指定的位置
	 * 
	 * @param bytes
	 * @param offset
	 * @param tInt
	 */
	public static void writeInt(byte[] bytes, int offset, int tInt) {
		bytes[offset + 0] = (byte) ((tInt & 0x000000FF));
		bytes[offset + 1] = (byte) ((tInt & 0x0000FF00) >>> 8);
		bytes[offset + 2] = (byte) ((tInt & 0x00FF0000) >>> 16);
		bytes[offset + 3] = (byte) ((tInt & 0xFF000000) >>> 24);
	}

	/**
	 * 写long到bytes中指定位置
	 * 
	 * @param bytes
	 * @param offset
	 * @param offset2
	 */
	public static void writeLong(byte[] bytes, int offset, long offset2) {
		// The cast to byte keeps only the low 8 bits after each shift, so every slot gets exactly
		// one byte of the value.
		bytes[offset + 0] = (byte) ((offset2 & 0x00000000000000FF));
		bytes[offset + 1] = (byte) ((offset2 & 0x000000000000FF00) >>> 8);
		bytes[offset + 2] = (byte) ((offset2 & 0x0000000000FF0000) >>> 16);
		bytes[offset + 3] = (byte) ((offset2 & 0x00000000FF000000) >>> 24);
		bytes[offset + 4] = (byte) ((offset2 & 0x000000FF00000000L) >>> 32);
		bytes[offset + 5] = (byte) ((offset2 & 0x0000FF0000000000L) >>> 40);
		bytes[offset + 6] = (byte) ((offset2 & 0x00FF000000000000L) >>> 48);
		bytes[offset + 7] = (byte) ((offset2 & 0xFF00000000000000L) >>> 56);
	}

	/**
	 * 整数转换为IP
	 * 
	 * @param i
	 * @return
	 */
	public static String canvertIP(int i) {
		// Unlike the readers, puts the highest byte first, and makeByte prints each part as 0 to
		// 255.
		String address = "";
		address += NetUtils.makeByte((byte) ((i & 0xFF000000) >>> 24)) + ".";
		address += NetUtils.makeByte((byte) ((i & 0x00FF0000) >>> 16)) + ".";
		address += NetUtils.makeByte((byte) ((i & 0x0000FF00) >>> 8)) + ".";
		address += NetUtils.makeByte((byte) (i & 0x000000FF));
		return address;
	}

	/**
	 * 输出byte[]到屏幕，打印数据时用到
	 * 
	 * @param s1
	 * @param bytes
	 */
	public static void printArray(String s1, byte[] bytes) {
		// Does nothing for null; prints every byte unsigned, separated by spaces.
		if (bytes != null) {
			System.out.print(s1 + "(十进制)：");
			for (int i = 0; i < bytes.length; i++) {
				System.out.print(makeByte(bytes[i]) + " ");
			}
			System.out.println();
		}
	}
}
