/*
 * Final inbound handler: queues every frame that reaches it, which means every frame except
 * enter-room replies.
 */
package com.prilavia.jinxin.im.socket;

import com.prilavia.jinxin.im.MessageQueue;

import io.netty.channel.ChannelHandlerContext;

public class MsgServerHandler extends BaseServerHandler {
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		try {
			MessageQueue.instance().addReS((byte[]) msg);
		} finally {
			ctx.fireChannelReadComplete();
		}
	}
}
