/*
 * Holds one SocketThread at a time: enterRoom stores the login fields, and connect replaces any
 * old thread after resetting the keys. reset, setSecretKey, setSessionKey, setConnected and
 * setOnline move the link state along as the connection comes up. Builders stamp each request
 * through fillHead with the current sessionKey, institutionId and roomId, then queue it. sendPack
 * writes only when a thread exists and both connected and online are set. The static TcpPackBuffer
 * is shared, so its key and cipher are always changed together under the buffer's own lock.
 */
package com.prilavia.jinxin.im;

import android.content.Context;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.bean.request.AliveRequest;
import com.prilavia.jinxin.im.bean.request.EnterRoomRequest;
import com.prilavia.jinxin.im.bean.request.GenericRequest;
import com.prilavia.jinxin.im.bean.request.HistroyTextChatGetRequest;
import com.prilavia.jinxin.im.bean.request.LectureSendRequest;
import com.prilavia.jinxin.im.bean.request.RecentTalkObjRequest;
import com.prilavia.jinxin.im.bean.request.RecentTalkTextInfoRequest;
import com.prilavia.jinxin.im.bean.request.TextChatSendRequest;
import com.prilavia.jinxin.im.bean.request.TransDataRequest;
import com.prilavia.jinxin.im.bean.request.UserListRequest;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;
import com.prilavia.jinxin.im.socket.SocketThread;
import com.prilavia.jinxin.logger.Log;

import java.util.UUID;

/**
 * IM管理类: holds the connection state of the room's IM link (one room at a time) and builds the
 * request packets the screens send. Requests go through MessageQueue, whose worker thread hands
 * them back to sendPack; replies come back as events from MessageDispatch.
 *
 * Key exchange: the enter packet (1000) and its reply (1001) travel with CipherType.AES_C_LOGIN
 * under LOGIN_KEY; the reply carries the session's secret key, after which every packet uses
 * CipherType.AES_C with that key. A new connection starts again from the login key.
 */
public class IMManager {

	private static final String TAG = "IMManager";

	/**
	 * Header length after the id and length shorts: packId(8) sessionKey(4) institutionId(4) roomId(4).
	 */
	public static final short HEAD_DATA_LEN = 20;

	/**
	 * 登录包密钥 (AES-128), known to client and server before the session key exists.
	 */
	public static final byte[] LOGIN_KEY = { 0x3C, 0x1F, 0x5C, 0x6D, 0x1C, 0x17, 0x20, 0x66, 0x48, 0x70, 0x77, 0x09, 0x3D, 0x2F, 0x70, 0x19 };

	/**
	 * TransData ids the room screens act on (StudioActivity.onEventMainThread(TransDataInfResponse)).
	 */
	public static final long TRANS_OPEN_ACCOUNT = 10L;
	public static final long TRANS_VIP_APPLY = 11L;
	public static final long TRANS_STOCK = 13L;
	public static final long TRANS_VIEWPOINT = 15L;

	private static IMManager inst;

	/**
	 * The buffer is created with a copy of LOGIN_KEY, so nothing done with the buffer's key array
	 * can change the constant; reset copies it again for the same reason.
	 */
	private static final TcpPackBuffer tcpPackBuffer = TcpPackBuffer.newCProtocolsInstance(LOGIN_KEY.clone(), CipherType.AES_C_LOGIN);

	private Context ctx;

	/**
	 * This is volatile because SocketThread instances compare against it from their own threads
	 * (see reset), and sendPack reads it on the queue's worker, while connect and disconnect
	 * replace it.
	 */
	private volatile SocketThread socketThread;

	/**
	 * connected means the socket is up and online means the room login succeeded; sendPack needs
	 * both.
	 */
	private volatile boolean connected = false;

	private volatile boolean online = false;

	private volatile boolean enableEnt = false;

	/**
	 * This is 0 until the enter reply sets it, and goes back to 0 on reset; fillHead copies the
	 * current value, so requests built before login carry 0.
	 */
	private volatile int sessionKey = 0;

	/**
	 * 0 means no room: enterRoom() without arguments reconnects only when this is positive, and
	 * quitRoom clears it.
	 */
	private volatile int roomId = 0;

	/**
	 * This and the login fields below survive quitRoom; only roomId is cleared, which is what
	 * keeps enterRoom() from reusing them.
	 */
	private int institutionId = 0;

	private long userId = 0;

	private String serverToken = "";

	private short version = 0;

	private String nickName = "";

	private String headImgUrl = "";

	private byte roleId = 0;

	private long inviteUserId = 0;

	private IMManager() {
	}

	public static IMManager instance() {
		synchronized (IMManager.class) {
			if (inst == null) {
				inst = new IMManager();
			}
			return inst;
		}
	}

	/**
	 * The frame packer MessageEncoder uses; its key and cipher follow the login state.
	 */
	public static TcpPackBuffer getTcpPackBuffer() {
		return tcpPackBuffer;
	}

	public void setContext(Context context) {
		this.ctx = context;
		// The queue's resend timer needs a context.
		MessageQueue.instance().register(context);
	}

	public void unContext() {
		MessageQueue.instance().unregister();
		this.ctx = null;
	}

	/**
	 * 进入房间: keeps what the enter packet needs and opens a new connection to the IM server.
	 */
	public void enterRoom(int roomId, int institutionId, long userId, String serverToken, short version, String nickName,
			String headImgUrl, byte roleId, long inviteUserId) {
		// The fields are written under the instance lock so that getenterRoomPack, which is also
		// synchronized, never reads a half-updated set.
		synchronized (this) {
			this.roomId = roomId;
			this.institutionId = institutionId;
			this.userId = userId;
			this.serverToken = serverToken;
			this.version = version;
			this.nickName = nickName;
			this.headImgUrl = headImgUrl;
			this.roleId = roleId;
			this.inviteUserId = inviteUserId;
		}
		// connect is synchronized, so two concurrent enterRoom calls cannot leave two live
		// threads: the later call disconnects the earlier thread.
		connect();
	}

	/**
	 * 重新进入房间, with the values of the last enterRoom call.
	 */
	public void enterRoom() {
		// With roomId 0 (never entered, or after quitRoom) this call does nothing.
		if (roomId > 0) {
			connect();
		}
	}

	/**
	 * 退出房间: no further reconnects, then the link is closed (the server tells the others).
	 */
	public void quitRoom() {
		setEnableEnt(false);
		disconnect();
		// roomId is cleared last and outside the lock; from then on enterRoom() does nothing until
		// a full enterRoom call.
		roomId = 0;
	}

	private synchronized void connect() {
		// The old thread is told to stop before its reference is replaced; if it reports a loss
		// later, reset sees that it is no longer socketThread and ignores it.
		if (socketThread != null) {
			socketThread.disconn();
		}
		// The keys go back to the login key before the new thread starts, so its enter packet is
		// packed under AES_C_LOGIN.
		reset();
		socketThread = new SocketThread(Constant.TCP_SERVER_HOST, Constant.TCP_SERVER_PORT);
		socketThread.setName("IMSocketThread");
		socketThread.start();
	}

	/**
	 * 断开连接; SocketThread reconnects afterwards only while entering is enabled.
	 */
	public synchronized void disconnect() {
		// The flags are cleared before the thread is stopped, so sendPack, which reads them
		// without the lock, stops writing at once.
		online = false;
		connected = false;
		IMHeartBeatManager.instance().handleDisconnectServerAction();
		if (socketThread != null) {
			socketThread.disconn();
			socketThread = null;
		}
	}

	/**
	 * Connection lost: the next connection logs in again with the login key.
	 */
	public void reset() {
		// A connection this manager has already replaced or closed reports late: leave the new
		// one alone (connect() and disconnect() did the reset for it).
		if (Thread.currentThread() instanceof SocketThread && Thread.currentThread() != socketThread) {
			return;
		}
		online = false;
		connected = false;
		// sessionKey returns to 0 so that requests built before the next login do not carry the
		// old session's key.
		sessionKey = 0;
		// The key and cipher change inside one lock on the buffer, so any code that locks the
		// buffer sees either both changed or neither.
		synchronized (tcpPackBuffer) {
			tcpPackBuffer.setKey(LOGIN_KEY.clone());
			tcpPackBuffer.setCipherType(CipherType.AES_C_LOGIN);
		}
	}

	/**
	 * The session key from the enter reply; every later packet is AES encrypted with it.
	 */
	public void setSecretKey(byte[] secretKey) {
		synchronized (tcpPackBuffer) {
			tcpPackBuffer.setKey(secretKey);
			tcpPackBuffer.setCipherType(CipherType.AES_C);
		}
	}

	public void setSessionKey(int sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * Logged in on the link this manager holds: a log-in answered on a link that disconnect() has
	 * already let go (the user left the room meanwhile) does not count, or the next entry would
	 * never connect.
	 */
	public boolean isOnline() {
		return online && socketThread != null;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setEnableEnt(boolean enableEnt) {
		this.enableEnt = enableEnt;
	}

	public boolean isEnableEnt() {
		return enableEnt;
	}

	public int getRoomId() {
		return roomId;
	}

	/**
	 * 登录包, sent by BaseServerHandler as soon as the link is up.
	 */
	public synchronized EnterRoomRequest getenterRoomPack() {
		EnterRoomRequest req = new EnterRoomRequest();
		fillHead(req, generatePackId());
		// This is forced to 0 even though fillHead just copied the field, because the enter packet
		// opens the session and so never carries one.
		req.sessionKey = 0;
		req.userId = userId;
		req.key = serverToken;
		req.version = version;
		req.nickName = nickName;
		req.headImgUrl = headImgUrl;
		req.authorize = roleId;
		req.inviteUserId = inviteUserId;
		return req;
	}

	/**
	 * Writes a request to the link; called on MessageQueue's worker thread. Nothing is sent while
	 * the room is not entered (the queue's timer sends it again later).
	 */
	public void sendPack(GenericRequest req) {
		// The volatile field is read once so that a concurrent disconnect cannot null it between
		// the check and the write.
		SocketThread thread = socketThread;
		// A null request is dropped here as well, with the same warning as a missing link.
		if (req == null || thread == null || !connected || !online) {
			Log.w(TAG, "not online, not sent: " + req);
			return;
		}
		// Pack and write failures are logged and swallowed, so no exception reaches the queue's
		// worker.
		try {
			thread.sendPacket(req.pack());
		} catch (Exception e) {
			Log.e(TAG, "pack failed: " + e);
		}
	}

	/**
	 * 用户列表 (1011): one page of the room's users with the given role, after startId.
	 */
	public void getUserListRequest(int authorize, long startId, int count) {
		UserListRequest req = new UserListRequest();
		fillHead(req, generatePackId());
		req.authorize = authorize;
		req.startId = startId;
		// count must stay within 0..127: the byte cast turns 200 into -56.
		req.count = (byte) count;
		MessageQueue.instance().addReq(req);
	}

	/**
	 * 历史聊天 (1027): destUserId 0 with targetGid 1 is the room's public chat, otherwise the
	 * private chat with destUserId.
	 */
	public void histroyTextChatGetRequest(long startId, long destUserId, long targetGid, int getType, int count) {
		HistroyTextChatGetRequest req = new HistroyTextChatGetRequest();
		fillHead(req, generatePackId());
		req.startId = startId;
		req.destUserId = destUserId;
		req.targetGid = targetGid;
		// getType and count are both narrowed to byte, so each must fit in -128..127.
		req.getType = (byte) getType;
		req.count = (byte) count;
		MessageQueue.instance().addReq(req);
	}

	/**
	 * 发送聊天 (1024); packId is the caller's, so the reply can be matched to its row.
	 */
	public void textChatSendRequest(long packId, long destUserId, long targetGid, int property, String message) {
		TextChatSendRequest req = new TextChatSendRequest();
		// Unlike most builders here, this passes the caller's id to fillHead instead of a random
		// one.
		fillHead(req, packId);
		req.destUserId = destUserId;
		req.targetGid = targetGid;
		req.property = property;
		req.message = message;
		MessageQueue.instance().addReq(req);
	}

	/**
	 * 发送观点/直播 (1019) to the given room.
	 */
	public void lectureSendRequest(long packId, int property, int roomId, String lecture) {
		LectureSendRequest req = new LectureSendRequest();
		fillHead(req, packId);
		// req.roomId is set again after fillHead, so the lecture goes to the given room even when
		// it differs from the entered one.
		req.roomId = roomId;
		req.property = property;
		req.lecture = lecture;
		MessageQueue.instance().addReq(req);
	}

	/**
	 * 最近聊天对象 (1047).
	 */
	public void RecentTalkObjGetRequest(long startId, int count) {
		RecentTalkObjRequest req = new RecentTalkObjRequest();
		fillHead(req, generatePackId());
		req.startId = startId;
		req.count = (byte) count;
		MessageQueue.instance().addReq(req);
	}

	/**
	 * 最近聊天未读信息 (1017).
	 */
	public void getRecentTalkTextInfoRequest() {
		RecentTalkTextInfoRequest req = new RecentTalkTextInfoRequest();
		fillHead(req, generatePackId());
		MessageQueue.instance().addReq(req);
	}

	/**
	 * 股票/订单变更通知 (TransData 13) to the room: type 0 all, 1 added, 2 one record (id); opId is
	 * the user who made the change.
	 */
	public void publishStockSendRequest(long targetGid, long type, long id, long opId) {
		// type is cast to short and id is sent as decimal text, while opId only reaches the log;
		// for example, type 2 and id 57 send type 2 with data "57", recverId 0 and property 0.
		transDataRequest(generatePackId(), TRANS_STOCK, 0, targetGid, 0, (short) type, String.valueOf(id));
		Log.log(TAG, "stock change " + id + " by " + opId);
	}

	/**
	 * 开户申请通知 (TransData 10) to one member of staff.
	 */
	public void openAccountSendRequest(long packId, long recverId, int targetGid, int property, long userId) {
		// recverId addresses one member of staff, and the applicant's userId travels as decimal
		// text.
		transDataRequest(packId, TRANS_OPEN_ACCOUNT, recverId, targetGid, property, (short) 0, String.valueOf(userId));
	}

	/**
	 * VIP申请通知 (TransData 11) to one member of staff.
	 */
	public void vipApplySendRequest(long recverId, long userId) {
		// This uses targetGid 0, property 0 and a random packId; the only payload is the
		// applicant's id as text.
		transDataRequest(generatePackId(), TRANS_VIP_APPLY, recverId, 0, 0, (short) 0, String.valueOf(userId));
	}

	/**
	 * 最新观点通知 (TransData 15) to the room; data "lastId-roomId", read up to the "-".
	 */
	public void publishViewPointSendRequest(int targetGid, int type, int lastId) {
		// roomId here is the field, not a parameter: lastId 42 while in room 7 sends "42-7".
		transDataRequest(generatePackId(), TRANS_VIEWPOINT, 0, targetGid, 0, (short) type, lastId + "-" + roomId);
	}

	/**
	 * 心跳 (1009), written straight to the link: a lost heartbeat is not sent again.
	 */
	void aliveRequest() {
		// This is package-private for IMHeartBeatManager, whose timer calls it only while isOnline
		// is true.
		AliveRequest req = new AliveRequest();
		fillHead(req, generatePackId());
		sendPack(req);
	}

	private void transDataRequest(long packId, long dataId, long recverId, long targetGid, int property, short type, String data) {
		TransDataRequest req = new TransDataRequest();
		fillHead(req, packId);
		req.dataId = dataId;
		req.recverId = recverId;
		req.targetGid = targetGid;
		req.property = property;
		req.type = type;
		req.data = data;
		MessageQueue.instance().addReq(req);
	}

	private void fillHead(GenericRequest req, long packId) {
		req.dataLen = HEAD_DATA_LEN;
		req.packId = packId;
		// Header values are taken at build time, not send time, so a request queued before login
		// keeps sessionKey 0 even if it is sent after login.
		req.sessionKey = sessionKey;
		req.institutionId = institutionId;
		req.roomId = roomId;
	}

	private static long generatePackId() {
		// This is the low 64 bits of a random UUID: unique with high probability but not
		// guaranteed, and it may be negative.
		return UUID.randomUUID().getLeastSignificantBits();
	}
}
