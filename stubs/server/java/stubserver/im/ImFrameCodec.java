/*
 * Stands in for the app's IM server (Constant.TCP_SERVER_HOST:15000), which cannot be had: the
 * server side of the TcpPackBuffer framing and its ciphers. Own code written from the app's calls.
 */
package stubserver.im;

import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.NetUtils;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.Arrays;
import java.util.List;

/**
 * Server side of the frame: START_FLAG, version(1), sequence(2), cipher(1), cipher length(2),
 * fill length(2), cipher text, END_FLAG (shorts little-endian). The session's cipher is AES_C with
 * the key handed out in the enter reply; before that, AES_C_LOGIN with IMManager.LOGIN_KEY.
 * AES_C_LOGIN swaps bytes (JinXinCipher.convert) on the plain side of the client's cipher and on
 * the cipher side of the server's, so this end undoes and does it the other way round.
 */
final class ImFrameCodec {

	private static final int HEAD_LENGTH = 8;
	private static final int MIN_FRAME = TcpPackBuffer.START_FLAG.length + HEAD_LENGTH + TcpPackBuffer.END_FLAG.length;

	private ImFrameCodec() {
	}

	/** One packet to write: plain body and the cipher and key to send it with. */
	static final class Out {
		final byte[] body;
		final CipherType cipherType;
		final byte[] key;

		Out(byte[] body, CipherType cipherType, byte[] key) {
			this.body = body;
			this.cipherType = cipherType;
			this.key = key;
		}
	}

	/** Frames to plain packets (byte[]); the key for AES_C and RC6_C comes from the session. */
	static final class Decoder extends ByteToMessageDecoder {
		private final ImSession session;

		Decoder(ImSession session) {
			this.session = session;
		}

		@Override
		protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
			while (in.readableBytes() >= MIN_FRAME) {
				int start = in.readerIndex();
				if (!flagAt(in, start, TcpPackBuffer.START_FLAG)) {
					in.skipBytes(1);
					continue;
				}
				int pos = start + TcpPackBuffer.START_FLAG.length + 3;
				byte cipherId = in.getByte(pos);
				int cipherLen = in.getUnsignedShortLE(pos + 1);
				int fillLen = in.getUnsignedShortLE(pos + 3);
				pos += 5;
				if (in.readableBytes() < MIN_FRAME + cipherLen) {
					return;
				}
				if (!flagAt(in, pos + cipherLen, TcpPackBuffer.END_FLAG)) {
					in.skipBytes(1);
					continue;
				}
				byte[] cipherText = new byte[cipherLen];
				in.getBytes(pos, cipherText);
				in.skipBytes(MIN_FRAME + cipherLen);
				byte[] body = decrypt(cipherId, cipherText, fillLen, session.secretKey);
				if (body != null && body.length >= 24) {
					out.add(body);
					return;
				}
			}
		}
	}

	/** Plain packets to frames, each with the cipher it was queued with. */
	static final class Encoder extends MessageToByteEncoder<Out> {
		private final TcpPackBuffer packer = TcpPackBuffer.newCProtocolsInstance(IMManager.LOGIN_KEY, CipherType.NO_CIPHER);

		@Override
		protected void encode(ChannelHandlerContext ctx, Out msg, ByteBuf buf) throws Exception {
			buf.writeBytes(frame(packer, msg));
		}
	}

	static byte[] frame(TcpPackBuffer packer, Out msg) throws Exception {
		if (msg.cipherType != CipherType.AES_C_LOGIN) {
			packer.setKey(msg.key);
			return packer.pack(msg.body, msg.cipherType);
		}
		// The client decrypts this one as AES(convert(cipher text)): send convert(AES(body)).
		byte[] cipherText = convert(CipherType.AES_C.encrypt(msg.key, msg.body));
		byte[] frame = packer.pack(cipherText, CipherType.NO_CIPHER);
		int pos = TcpPackBuffer.START_FLAG.length + 3;
		frame[pos] = CipherType.AES_C_LOGIN.id;
		NetUtils.writeShort(frame, pos + 3, (short) (cipherText.length - msg.body.length));
		return frame;
	}

	static byte[] decrypt(byte cipherId, byte[] cipherText, int fillLen, byte[] sessionKey) {
		CipherType cipherType = CipherType.getCipherType(cipherId);
		if (cipherType == null || fillLen > cipherText.length) {
			return null;
		}
		try {
			int len = cipherText.length - fillLen;
			switch (cipherType) {
			case AES_C_LOGIN:
				// The client sent AES(convert(body)).
				return convert(Arrays.copyOf(CipherType.AES_C.decrypt(IMManager.LOGIN_KEY, cipherText), len));
			case NO_CIPHER:
				return fillLen == 0 ? cipherText : null;
			default:
				if (sessionKey == null || !cipherType.veriferLength(cipherText.length, fillLen)) {
					return null;
				}
				return Arrays.copyOf(cipherType.decrypt(sessionKey, cipherText), len);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** JinXinCipher.convert: swaps each even index of the first half with its partner in the second half. */
	static byte[] convert(byte[] data) {
		int half = data.length / 2;
		for (int i = 0; i < half; i += 2) {
			byte t = data[i];
			data[i] = data[i + half];
			data[i + half] = t;
		}
		return data;
	}

	private static boolean flagAt(ByteBuf in, int index, byte[] flag) {
		for (int i = 0; i < flag.length; i++) {
			if (in.getByte(index + i) != flag[i]) {
				return false;
			}
		}
		return true;
	}
}
