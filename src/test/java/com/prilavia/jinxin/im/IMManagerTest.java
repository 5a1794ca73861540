/*
 * Runs a three-person room chat against the IM stub server. Client A is the app's IMManager, whose
 * responses arrive as EventBus events that Subscriber collects into a queue; B and C are ImMember
 * clients on plain sockets. setUp must start the server, register the subscriber and give
 * IMManager its context before enterRoom is called, and tearDown undoes these in reverse, leaving
 * the room first. await() takes events in the order they arrive and drops those of other types, so
 * the asserts follow the order in which the server sends them.
 */
package com.prilavia.jinxin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.ImMember;
import com.prilavia.jinxin.im.bean.response.AddRoomUserInfResponse;
import com.prilavia.jinxin.im.bean.response.DelRoomUserInfResponse;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.response.GenericResponse;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatSendResponse;

import de.greenrobot.event.EventBus;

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
		// The entry is confirmed by result 0 and by A's own id in the reply.
		EnterRoomResponse entered = await(EnterRoomResponse.class);
		assertEquals(0, entered.result);
		assertEquals(A, entered.userInfoResponse.userId);
		assertTrue(im.isOnline());

		try (ImMember b = new ImMember(ROOM, B, "bob", (byte) 10); ImMember c = new ImMember(ROOM, C, "carol", (byte) 10)) {
			// A is told of each member's join in join order, B then C.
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
			// C's socket skips the whisper, so its next two chats are B's earlier room message and
			// then A's.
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
		// Each poll waits only for what is left of the shared 10 s, and events of other types are
		// discarded for good, so awaiting an earlier event after a later one times out. Once the
		// time is up, poll returns null at once and the loop ends in the error.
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

		/**
		 * EventBus finds this method by its public onEvent name, and every posted GenericResponse
		 * subtype lands here.
		 */
		public void onEvent(GenericResponse response) {
			events.add(response);
		}
	}
}
