/*
 * Stands in for the app's IM server (see ImServer): one client connection and who is behind it.
 */
package stubserver.im;

import com.prilavia.jinxin.im.encrypt.CipherType;

import io.netty.channel.Channel;

/** One connection: the user it logged in as, its room and its session cipher key. */
final class ImSession {
	final Channel channel;
	volatile byte[] secretKey; // null until the enter reply went out
	int sessionKey;
	int roomId;
	int institutionId;
	long userId;
	String nickName = "";
	String headImg = "";
	int authorize;
	byte clientType;
	String clientDescrip = "";
	long inviteUserId;
	long loginTime;
	long lastActiveTime;

	ImSession(Channel channel) {
		this.channel = channel;
	}

	boolean isLoggedIn() {
		return secretKey != null;
	}

	/** Sends one plain packet with the session cipher. */
	void send(byte[] body) {
		byte[] key = secretKey;
		if (key != null) {
			write(new ImFrameCodec.Out(body, CipherType.AES_C, key));
		}
	}

	/**
	 * Queues a packet on this connection's own event loop, also when called from it: a write
	 * made directly there would overtake pushes other connections' threads queued before it, and
	 * the client must see them in the order the rooms made them.
	 */
	void write(ImFrameCodec.Out out) {
		if (channel.isActive()) {
			channel.eventLoop().execute(() -> channel.writeAndFlush(out));
		}
	}
}
