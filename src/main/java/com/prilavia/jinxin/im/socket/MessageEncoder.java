/*
 * Frames each outbound byte array with the shared TcpPackBuffer before writing it. An empty array
 * throws here, and a body over 2048 bytes makes pack throw.
 */
package com.prilavia.jinxin.im.socket;

import com.prilavia.jinxin.im.IMManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.IOException;

public class MessageEncoder extends MessageToByteEncoder<byte[]> {

	public MessageEncoder() throws IOException {

	}

	@Override
	protected void encode(ChannelHandlerContext ctx, byte[] msg, ByteBuf sendBuf) throws Exception {
		if (msg != null && msg.length != 0)
			sendBuf.writeBytes(IMManager.getTcpPackBuffer().pack(msg));
		else
			throw new Exception("The encode message is null");
	}

}
