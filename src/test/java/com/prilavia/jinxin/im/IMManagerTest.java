package com.prilavia.jinxin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.bean.HexUtil;
import com.prilavia.jinxin.im.bean.request.EnterRoomRequest;
import com.prilavia.jinxin.im.bean.request.GenericRequest;
import com.prilavia.jinxin.im.bean.request.TextChatSendRequest;
import com.prilavia.jinxin.im.bean.response.AddRoomUserInfResponse;
import com.prilavia.jinxin.im.bean.response.DelRoomUserInfResponse;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.response.GenericResponse;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatSendResponse;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.NetUtils;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.im.ImServer;

/**
 * Client A is the app's own IMManager (SocketThread, MessageDecoder, LoginServerHandler,
 * MessageQueue, MessageDispatch → EventBus); IMManager is a singleton, so clients B and C speak
 * through the same request and response classes over a plain socket.
 */
@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {

	private static final int ROOM = 7;
	private static final long A = 1001, B = 1002, C = 1003;

	private final BlockingQueue<GenericResponse> events = new LinkedBlockingQueue<>();
	private final Subscriber subscriber = new Subscriber(events);

	@Before
	public void setUp() throws Exception {
		ImServer.start(Constant.TCP_SERVER_PORT);
		EventBus.getDefault().register(subscriber);
		IMManager.instance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		IMManager.instance().quitRoom();
		EventBus.getDefault().unregister(subscriber);
		IMManager.instance().unContext();
		ImServer.stop();
	}

	@Test
	public void roomChatReachesTheOthersAndPrivateChatOnlyItsTarget() throws Exception {
		IMManager im = IMManager.instance();
		im.setEnableEnt(true);
		im.enterRoom(ROOM, 0, A, "0A1B2C", (short) 1, "alice", "", (byte) 10, 0);
		EnterRoomResponse entered = await(EnterRoomResponse.class);
		assertEquals(0, entered.result);
		assertEquals(A, entered.userInfoResponse.userId);
		assertTrue(im.isOnline());

		try (RawClient b = new RawClient(B, "bob"); RawClient c = new RawClient(C, "carol")) {
			assertEquals(B, await(AddRoomUserInfResponse.class).userInfoResponse.userId);
			assertEquals(C, await(AddRoomUserInfResponse.class).userInfoResponse.userId);

			// B talks to the room: A gets it as MessageDispatch's event.
			b.chat(0, 1, "hello from bob");
			TextChatInfResponse fromB = await(TextChatInfResponse.class);
			assertEquals(B, fromB.textChatMsgResponse.senderId);
			assertEquals("hello from bob", fromB.textChatMsgResponse.message);
			assertEquals(1, fromB.targetGid);

			// A whispers to B, then talks to the room: C's first chat is the room one.
			im.textChatSendRequest(11L, B, 0, 0, "for bob only");
			assertEquals(0, await(TextChatSendResponse.class).result);
			TextChatInfResponse whisper = new TextChatInfResponse(b.next(1026));
			assertEquals("for bob only", whisper.textChatMsgResponse.message);
			assertEquals(B, whisper.textChatMsgResponse.recverId);
			im.textChatSendRequest(12L, 0, 1, 0, "hello room");
			assertEquals(0, await(TextChatSendResponse.class).result);
			assertEquals("hello from bob", new TextChatInfResponse(c.next(1026)).textChatMsgResponse.message);
			assertEquals("hello room", new TextChatInfResponse(c.next(1026)).textChatMsgResponse.message);

			// The room's history holds both room messages, newest first, and not the whisper.
			im.histroyTextChatGetRequest(0, 0, 1, 0, 10);
			HistroyTextChatGetResponse history = await(HistroyTextChatGetResponse.class);
			assertEquals(2, history.count);
			assertEquals("hello room", history.textChatMsgList.get(0).message);
			assertEquals(A, history.textChatMsgList.get(0).senderId);
			assertEquals("hello from bob", history.textChatMsgList.get(1).message);

			// C leaves: A is told.
			c.close();
			assertEquals(C, await(DelRoomUserInfResponse.class).userInfoResponse.userId);
		}
	}

	private <T extends GenericResponse> T await(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		GenericResponse e;
		while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " within 10 s");
	}

	/** Collects every IM event MessageDispatch posts. */
	public static final class Subscriber {
		private final BlockingQueue<GenericResponse> events;

		Subscriber(BlockingQueue<GenericResponse> events) {
			this.events = events;
		}

		public void onEvent(GenericResponse response) {
			events.add(response);
		}
	}

	/** A second client on a plain socket, packing and reading frames as the app does. */
	private static final class RawClient implements AutoCloseable {
		private final Socket socket;
		private final DataInputStream in;
		private final TcpPackBuffer packer = TcpPackBuffer.newCProtocolsInstance(IMManager.LOGIN_KEY, CipherType.AES_C_LOGIN);
		private byte[] key = IMManager.LOGIN_KEY;
		private int sessionKey;
		private long packId = 100;

		RawClient(long userId, String nickName) throws Exception {
			socket = new Socket(Constant.TCP_SERVER_HOST, Constant.TCP_SERVER_PORT);
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			EnterRoomRequest enter = new EnterRoomRequest();
			enter.userId = userId;
			enter.key = "0A1B2C";
			enter.nickName = nickName;
			enter.authorize = 10;
			send(enter);
			EnterRoomResponse reply = new EnterRoomResponse(next(1001));
			assertEquals(0, reply.result);
			key = HexUtil.hex2byte(reply.secretKey);
			sessionKey = reply.sessionKey;
			packer.setKey(key);
			packer.setCipherType(CipherType.AES_C);
		}

		void chat(long destUserId, long targetGid, String message) throws Exception {
			TextChatSendRequest req = new TextChatSendRequest();
			req.destUserId = destUserId;
			req.targetGid = targetGid;
			req.message = message;
			send(req);
		}

		private void send(GenericRequest req) throws Exception {
			req.dataLen = IMManager.HEAD_DATA_LEN;
			req.packId = packId++;
			req.sessionKey = sessionKey;
			req.roomId = ROOM;
			socket.getOutputStream().write(packer.pack(req.pack()));
		}

		/** The next packet with this id; others (user joins, leaves) are passed over. */
		byte[] next(int id) throws Exception {
			while (true) {
				byte[] head = new byte[3 + 8];
				in.readFully(head);
				CipherType type = CipherType.getCipherType(head[6]);
				int len = NetUtils.makeShort(head, 7);
				int fill = NetUtils.makeShort(head, 9);
				byte[] cipherText = new byte[len];
				in.readFully(cipherText);
				in.readFully(new byte[3]);
				byte[] k = type == CipherType.AES_C_LOGIN ? IMManager.LOGIN_KEY : key;
				byte[] body = Arrays.copyOf(type.decrypt(k, cipherText), len - fill);
				assertNotNull(body);
				if (NetUtils.makeShort(body, 0) == id) {
					return body;
				}
			}
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
