package com.prilavia.jinxin.im.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.ProtocolsType;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Frames packed by TcpPackBuffer come back out of MessageDecoder byte for byte, for each cipher
 * the session may use, also when TCP cuts or joins them.
 */
public class MessageDecoderTest {

	private static final byte[] SESSION_KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

	@After
	public void tearDown() {
		IMManager.instance().reset();
	}

	@Test
	public void framesOfEachCipherComeBackEqual() throws Exception {
		IMManager.instance().setSecretKey(SESSION_KEY);
		for (CipherType type : new CipherType[] { CipherType.NO_CIPHER, CipherType.AES_C, CipherType.RC6_C }) {
			TcpPackBuffer packer = TcpPackBuffer.newCProtocolsInstance(SESSION_KEY, type);
			// 37 bytes: not a whole cipher block, so the fill must be cut off again.
			byte[] first = body(37, 1);
			byte[] second = body(16, 2);
			byte[] a = packer.pack(first.clone());
			byte[] b = packer.pack(second.clone());
			byte[] stream = new byte[a.length + b.length];
			System.arraycopy(a, 0, stream, 0, a.length);
			System.arraycopy(b, 0, stream, a.length, b.length);

			EmbeddedChannel channel = new EmbeddedChannel(new MessageDecoder());
			// The first read ends inside the first frame, the second holds its end and all of the next.
			int cut = a.length - 5;
			channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(stream, 0, cut)));
			assertNull(type.name(), channel.readInbound());
			channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(stream, cut, stream.length)));
			assertArrayEquals(type.name(), first, (byte[]) channel.readInbound());
			assertArrayEquals(type.name(), second, (byte[]) channel.readInbound());
			channel.finishAndReleaseAll();
		}
	}

	@Test
	public void frameWithWrongKeyLengthIsDropped() throws Exception {
		IMManager.instance().setSecretKey(SESSION_KEY);
		byte[] frame = TcpPackBuffer.newCProtocolsInstance(SESSION_KEY, CipherType.AES_C).pack(body(20, 3));
		// Claim a fill of 16 bytes: AES never adds a whole block, so the frame is refused.
		frame[9] = 16;
		EmbeddedChannel channel = new EmbeddedChannel(new MessageDecoder());
		channel.writeInbound(Unpooled.wrappedBuffer(frame));
		assertNull(channel.readInbound());
		channel.finishAndReleaseAll();
	}

	@Test
	public void bigEndianFramesWriteTheirHeaderShortsHighByteFirst() throws Exception {
		byte[] frame = TcpPackBuffer.newCProtocolsInstance(SESSION_KEY, CipherType.NO_CIPHER, ProtocolsType.TCV1)
				.pack(body(300, 4));
		// after the 3 flag bytes: version, sequence (2), cipher, length (2), fill (2)
		assertEquals(300, (frame[7] & 0xFF) << 8 | frame[8] & 0xFF);
		assertEquals(0, (frame[9] & 0xFF) << 8 | frame[10] & 0xFF);
	}

	private static byte[] body(int length, int seed) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (i * 7 + seed);
		}
		return b;
	}
}
