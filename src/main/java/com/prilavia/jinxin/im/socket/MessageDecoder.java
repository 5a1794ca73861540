/*
 * Cuts whole frames out of the bytes Netty gathers for the channel and turns each into a plain
 * packet. decode finds the start flag and reads the header without moving the reader index. It
 * then waits for the whole frame, checks the end flag, consumes the frame and passes its cipher
 * text to unpack. unpack checks the lengths, picks the key and decrypts. Bytes left unread stay in
 * the buffer for the next call.
 */
package com.prilavia.jinxin.im.socket;

import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;
import com.prilavia.jinxin.logger.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.Arrays;
import java.util.List;

/**
 * Reverse of MessageEncoder: cuts TcpPackBuffer frames out of the stream, decrypts the body with
 * the frame's cipher and hands the plain packet (a byte[] starting with its id) to the handlers.
 * Frame: START_FLAG(3) version(1) sequence(2) cipher(1) cipherLen(2) fillLen(2) cipher text END_FLAG(3),
 * shorts little-endian.
 */
public class MessageDecoder extends ByteToMessageDecoder {

	private static final String TAG = "MessageDecoder";

	/**
	 * Made up of version 1 + sequence 2 + cipher 1 + cipherLen 2 + fillLen 2 = 8 bytes.
	 */
	private static final int HEAD_LENGTH = 8;

	/**
	 * The smallest frame, one with empty cipher text; with the 3-byte flags this is 3 + 8 + 3 =
	 * 14.
	 */
	private static final int MIN_FRAME = TcpPackBuffer.START_FLAG.length + HEAD_LENGTH + TcpPackBuffer.END_FLAG.length;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		// All header reads use absolute indexes from start. An early return therefore leaves the
		// reader index at the frame start, and the next call parses the header again.
		while (in.readableBytes() >= MIN_FRAME) {
			int start = in.readerIndex();
			if (!flagAt(in, start, TcpPackBuffer.START_FLAG)) {
				// Not at a frame start: drop one byte and look again.
				in.skipBytes(1);
				continue;
			}
			int pos = start + TcpPackBuffer.START_FLAG.length;
			pos += 1; // version
			pos += 2; // sequence
			byte cipherId = in.getByte(pos);
			pos += 1;
			int cipherLen = in.getUnsignedShortLE(pos);
			pos += 2;
			int fillLen = in.getUnsignedShortLE(pos);
			pos += 2;
			// For example, cipherLen 32 gives 14 + 32 = 46 bytes for the whole frame.
			int frameLen = MIN_FRAME + cipherLen;
			if (in.readableBytes() < frameLen) {
				// Wait for the rest of the frame.
				return;
			}
			// pos is now just past the header, so the end flag must sit at pos + cipherLen. A
			// mismatch means a bad length or a false start, so only one byte is dropped before
			// searching again.
			if (!flagAt(in, pos + cipherLen, TcpPackBuffer.END_FLAG)) {
				Log.e(TAG, "frame without end flag, resync");
				in.skipBytes(1);
				continue;
			}
			byte[] cipherText = new byte[cipherLen];
			in.getBytes(pos, cipherText);
			// The frame is consumed before unpack runs. A frame that yields no body is dropped,
			// and the loop moves on to the next one.
			in.skipBytes(frameLen);

			byte[] body = unpack(cipherId, cipherText, fillLen);
			if (body != null && body.length > 0) {
				out.add(body);
				// At most one packet is emitted per call. Netty calls decode again while it keeps
				// producing output, so later frames in the buffer are still decoded.
				return;
			}
		}
	}

	/**
	 * Decrypts one frame's cipher text and cuts off the fill; a frame that fails any check gives
	 * null.
	 */
	static byte[] unpack(byte cipherId, byte[] cipherText, int fillLen) {
		CipherType cipherType = CipherType.getCipherType(cipherId);
		// Checking fillLen here keeps the copyOf length below from going negative.
		if (cipherType == null || fillLen > cipherText.length) {
			Log.e(TAG, "bad frame: cipher=" + cipherId + " len=" + cipherText.length + " fill=" + fillLen);
			return null;
		}
		// The login cipher is not length checked.
		if (cipherType != CipherType.AES_C_LOGIN && !cipherType.veriferLength(cipherText.length, fillLen)) {
			Log.e(TAG, "bad frame length: cipher=" + cipherType + " len=" + cipherText.length + " fill=" + fillLen);
			return null;
		}
		// The login cipher always uses IMManager.LOGIN_KEY; every other cipher uses the key held
		// by the current TcpPackBuffer.
		byte[] key = cipherType == CipherType.AES_C_LOGIN ? IMManager.LOGIN_KEY : IMManager.getTcpPackBuffer().key;
		try {
			byte[] plain = cipherType.decrypt(key, cipherText);
			// Keeps cipherText.length - fillLen bytes; for example, 32 bytes with fill 5 keep the
			// first 27.
			return Arrays.copyOf(plain, cipherText.length - fillLen);
		} catch (Exception e) {
			Log.e(TAG, "decrypt failed: " + e);
			return null;
		}
	}

	/**
	 * Uses absolute reads, so the reader index does not move. Callers have already checked that
	 * index + flag.length bytes are readable.
	 */
	private static boolean flagAt(ByteBuf in, int index, byte[] flag) {
		for (int i = 0; i < flag.length; i++) {
			if (in.getByte(index + i) != flag[i]) {
				return false;
			}
		}
		return true;
	}
}
