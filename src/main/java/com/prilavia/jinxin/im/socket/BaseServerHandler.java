/*
 * Base for the channel's inbound handlers. When the connection becomes active it marks the manager
 * connected and sends the enter-room packet before any other traffic. Exceptions are passed on
 * down the pipeline, and each subclass supplies channelRead.
 */
package com.prilavia.jinxin.im.socket;

import com.prilavia.jinxin.im.IMManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 基础handler
 * @ClassName: BaseServerHandler 
 *
 */
public abstract class BaseServerHandler extends ChannelInboundHandlerAdapter {
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		IMManager.instance().setConnected(true);
		//发送登录包
		ctx.channel().writeAndFlush(IMManager.instance().getenterRoomPack().pack());
	}
	
	@Override
	public abstract void channelRead(ChannelHandlerContext ctx, Object msg);
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		ctx.fireExceptionCaught(cause);
	}

}
