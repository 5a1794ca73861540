/*
 * Stands in for the app's IM server on Constant.TCP_SERVER_HOST:15000 (proxy.r.demo.example,
 * mapped to 127.0.0.1 by stubs/hosts), which cannot be had. Own code written from the app's calls
 * (im/IMManager, im/bean/request, im/bean/response, im/encrypt): rooms, members, chat, lectures,
 * TransData and pushes are kept in memory; it listens on 127.0.0.1 only.
 */
package stubserver.im;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.net.InetSocketAddress;

import stubserver.Store;

/**
 * Start and stop: ImServer.start(15000) / ImServer.stop(), or run main [port] (default 15000).
 * ImServer.setRole(roomId, userId, role) feeds a member's role (else the enter request's is
 * used); a member in the room gets 1013 pushed to the room. Members' VIP levels (user info) come
 * from stubserver.Store, so every entry into the rooms takes the store's lock before their own.
 */
public final class ImServer {

	public static final int DEFAULT_PORT = 15000;

	private static final ImRooms ROOMS = new ImRooms();
	private static EventLoopGroup boss;
	private static EventLoopGroup workers;
	private static Channel serverChannel;

	private ImServer() {
	}

	/** Listens on 127.0.0.1:port; a second call while running does nothing. */
	public static synchronized void start(int port) throws InterruptedException {
		if (serverChannel != null) {
			return;
		}
		boss = new NioEventLoopGroup(1);
		workers = new NioEventLoopGroup(2);
		try {
			serverChannel = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
					.option(ChannelOption.SO_REUSEADDR, true)
					.childOption(ChannelOption.TCP_NODELAY, true)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) {
							ImSession session = new ImSession(ch);
							ch.pipeline().addLast(new ReadTimeoutHandler(180));
							ch.pipeline().addLast(new ImFrameCodec.Decoder(session));
							ch.pipeline().addLast(new ImFrameCodec.Encoder());
							ch.pipeline().addLast(new Handler(session));
						}
					}).bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
		} catch (Exception e) {
			// e.g. the port is taken (Netty rethrows the BindException as is)
			stop();
			throw e;
		}
	}

	/** Closes every connection and forgets all rooms and messages. */
	public static synchronized void stop() {
		if (serverChannel != null) {
			serverChannel.close().syncUninterruptibly();
			serverChannel = null;
		}
		if (workers != null) {
			workers.shutdownGracefully(0, 2, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
			workers = null;
		}
		if (boss != null) {
			boss.shutdownGracefully(0, 2, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
			boss = null;
		}
		ROOMS.clear();
	}

	public static void setRole(int roomId, long userId, int role) {
		synchronized (Store.get()) {
			ROOMS.setRole(roomId, userId, role);
		}
	}

	/** A TransData notice (1041) from the server to everyone in the room, e.g. dataId 9 for a new trading order. */
	public static void push(int roomId, long dataId, String data) {
		synchronized (Store.get()) {
			ROOMS.push(roomId, dataId, data);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("IM server on 127.0.0.1:" + port);
		serverChannel.closeFuture().sync();
	}

	private static final class Handler extends ChannelInboundHandlerAdapter {
		private final ImSession session;

		Handler(ImSession session) {
			this.session = session;
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			try {
				// the store first, as the HTTP replacement takes it before push (no lock-order deadlock)
				synchronized (Store.get()) {
					ROOMS.handle(session, (byte[]) msg);
				}
			} catch (RuntimeException e) {
				// A packet that does not parse is dropped; the connection stays.
				System.err.println("IM server: bad packet: " + e);
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			synchronized (Store.get()) {
				ROOMS.leave(session);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}
}
