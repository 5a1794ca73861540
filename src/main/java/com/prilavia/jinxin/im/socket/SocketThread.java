/*
 * Keeps one Netty client connection alive on its own thread. doConnect builds the pipeline and
 * blocks until the channel closes. Whenever a connection ends or fails, it frees the event loop
 * and resets manager and heartbeat state. While entry stays enabled it then schedules another
 * doConnect three seconds later; otherwise it shuts the executor down.
 */
package com.prilavia.jinxin.im.socket;

import com.prilavia.jinxin.im.IMHeartBeatManager;
import com.prilavia.jinxin.im.IMManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SocketThread extends Thread {

	/**
	 * Assigned only after a connect succeeds, so a failed reconnect leaves the previous channel
	 * here for close and sendPacket.
	 */
	private ChannelFuture channelFuture;

	/**
	 * Has a single thread, so a reconnect's doConnect holds that thread for the whole connection.
	 * The reconnect it queues runs only after that call returns.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	private String strHost = null;

	private int nPort = 0;

	public SocketThread(String strHost, int nPort) {
		this.strHost = strHost;
		this.nPort = nPort;
	}

	@Override
	public void run() {
		// If doConnect rethrows, the thread just waits ten seconds and ends. The manager is
		// disconnected only if that wait is interrupted.
		try {
			doConnect();
		} catch (Exception e) {
			try {
				// 等待10秒
				TimeUnit.SECONDS.sleep(10);

			} catch (Exception e1) {
				IMManager.instance().disconnect();
			}
		}
	}

	private void doConnect() throws Exception {
		EventLoopGroup group = new NioEventLoopGroup(1);
		try {
			Bootstrap b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class)
					.option(ChannelOption.TCP_NODELAY, true)
					.option(ChannelOption.SO_REUSEADDR, true)
					.option(ChannelOption.SO_KEEPALIVE, true)
					.option(ChannelOption.RCVBUF_ALLOCATOR,
							AdaptiveRecvByteBufAllocator.DEFAULT)
					.handler(new ChannelInitializer<SocketChannel>() {
						@Override
						public void initChannel(SocketChannel ch)
								throws Exception {
							ch.pipeline().addLast("MessageDecoder",
									new MessageDecoder());
							ch.pipeline().addLast("MessageEncoder",
									new MessageEncoder());
							// Closes the channel after 120 seconds without inbound data, which
							// ends the closeFuture wait and leads to the reconnect path.
							ch.pipeline().addLast("readTimeoutHandler",
									new ReadTimeoutHandler(120));
							// Order matters: the login handler sees each frame first and forwards
							// only non-login frames to the message handler.
							ch.pipeline().addLast("LoginServerHandler",
									new LoginServerHandler());
							ch.pipeline().addLast("MsgServerHandler",
									new MsgServerHandler());
						}
					});
			channelFuture = b.connect(new InetSocketAddress(strHost, nPort))
					.sync();
			channelFuture.channel().closeFuture().sync();
		} catch (Exception e) {
			group.shutdownGracefully();
			close();
			IMManager.instance().reset();
			IMHeartBeatManager.instance().handleDisconnectServerAction();

			if (IMManager.instance().isEnableEnt()) {
				// 3秒后再尝试重连
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							TimeUnit.SECONDS.sleep(3);
							doConnect();
						} catch (Exception e1) {
						}
					}
				});
			} else {
				disconn();
			}
			return;
		} catch (Throwable e) {
			group.shutdownGracefully();
			close();
			IMManager.instance().reset();
			IMHeartBeatManager.instance().handleDisconnectServerAction();

			if (IMManager.instance().isEnableEnt()) {
				// 3秒后再尝试重连
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							TimeUnit.SECONDS.sleep(3);
							doConnect();
						} catch (Exception e1) {
						}
					}
				});
			} else {
				disconn();
			}

			throw e;
		}
		group.shutdownGracefully();
		close();
		IMManager.instance().reset();
		IMHeartBeatManager.instance().handleDisconnectServerAction();

		// The login handler clears this flag on result 3, which stops retries.
		if (IMManager.instance().isEnableEnt()) {
			// 3秒后再尝试重连
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						TimeUnit.SECONDS.sleep(3);
						doConnect();
					} catch (Exception e1) {
					}
				}
			});
		} else {
			disconn();
		}
	}

	/**
	 * 关闭channel
	 */
	private void close() {
		if (channelFuture != null) {
			if (channelFuture.channel() != null) {
				channelFuture.channel().close();
			}

			channelFuture.cancel(true);
		}
	}

	/**
	 * 发送包
	 
	 * @return boolean
	 */
	public boolean sendPacket(byte[] pack) {
		// Returns true once the write is handed to the channel, not once it is delivered. It
		// returns false for a null packet, before any connection, or if writing throws.
		boolean sent = false;
		if (pack != null) {
			try {
				if (channelFuture != null && channelFuture.channel() != null) {
					channelFuture.channel().writeAndFlush(pack);
					sent = true;
				}
			} catch (Exception e) {
				sent = false;
			}
		} else {
			sent = false;
		}
		return sent;
	}

	/**
	 * 断开关闭
	 */
	public void disconn() {
		// shutdownNow drops any queued reconnect and interrupts a running one.
		close();
		executor.shutdownNow();
	}

}
