/*
 * These tests run AppService under Robolectric against ImServer, a local IM server on
 * Constant.TCP_SERVER_PORT. They check that the room link recovers after the server stops and
 * after the network goes away. setUp starts the server, registers the test on the default
 * EventBus, and routes MSGManager's bind to a service built here. Robolectric only records started
 * services, so each recorded start intent is handed to that service by hand through startCommand.
 * Responses and network events reach onEvent and go into a blocking queue, which await drains
 * until an event of the wanted type appears.
 */
package com.prilavia.jinxin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.response.GenericResponse;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.msg.MSG;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.ui.ImMember;

import de.greenrobot.event.EventBus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.im.ImServer;

/**
 * MSGManager starts and binds AppService, which keeps the room's IM link. A link the server
 * drops comes back by itself and re-enters the room; the chat that could not go out meanwhile is
 * sent again by the queue's resend alarm. The host's broadcasts reach AppService through
 * MSGReceiver (network change, the service's own restart broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

	private static final int ROOM = 9;

	/**
	 * A blocking queue lets await wait with a timeout while events are added from the threads that
	 * post them.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
	private Application app;
	private ServiceController<AppService> service;

	@Before
	public void setUp() throws Exception {
		// The server must be listening before MSGManager initializes, or the first room entry has
		// nothing to reach.
		ImServer.start(Constant.TCP_SERVER_PORT);
		// The test registers before the service starts, so the first EnterRoomResponse is not
		// posted before anyone listens.
		EventBus.getDefault().register(this);
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AppService.class).create();
		// The host hands the bound service's binder to MSGManager's connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class),
				service.get().onBind(new Intent(app, AppService.class)));
		// MSGManager starts and binds AppService, which enters the room.
		MSGManager.instance().initialize(app, ROOM, 0, 2001, "0A1B2C", (short) 1, "alice", "", (byte) 10, 0);
		startCommand(MSG.ACTION_SERVICE_INITIALIZE);
		shadowOf(app).clearStartedServices(); // the binding's intent is listed among the started ones too
		assertEquals(0, await(EnterRoomResponse.class).result);
	}

	@After
	public void tearDown() {
		// The room is quit while the server still runs, and the server stops last.
		IMManager.instance().quitRoom();
		EventBus.getDefault().unregister(this);
		IMManager.instance().unContext();
		// The static field would otherwise keep this test's service into the next test.
		MSGManager.appService = null;
		ImServer.stop();
	}

	/**
	 * EventBus in this package finds subscriber methods by the name onEvent and their parameter
	 * type, so these must stay public and keep that name.
	 */
	public void onEvent(GenericResponse response) {
		events.add(response);
	}

	public void onEvent(NetChangedEvent event) {
		events.add(event);
	}

	@Test
	public void droppedLinkComesBackReentersAndChatsAgain() throws Exception {
		// The server goes away: the link is lost, and a chat sent meanwhile cannot go out.
		ImServer.stop();
		// The test waits up to 10 s for the link to notice the server is gone before sending the
		// chat that cannot go out.
		long end = System.currentTimeMillis() + 10000;
		while (IMManager.instance().isOnline() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(IMManager.instance().isOnline());
		IMManager.instance().textChatSendRequest(77L, 0, 1, 0, "while away");

		// It comes back: SocketThread reconnects and enters the room again on its own.
		ImServer.start(Constant.TCP_SERVER_PORT);
		assertEquals(0, await(EnterRoomResponse.class).result);
		try (ImMember bob = new ImMember(ROOM, 2002, "bob", (byte) 10)) {
			bob.chat(0, 1, "back again");
			assertEquals("back again", await(TextChatInfResponse.class).textChatMsgResponse.message);

			// The queue's resend alarm goes off: the unanswered chat reaches the room now.
			AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			// Robolectric never fires alarms on its own, so the next scheduled alarm's
			// PendingIntent is sent by hand.
			shadowOf(am).getNextScheduledAlarm().operation.send();
			// Idling the main looper runs what that PendingIntent started, which sends the queued
			// chat.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("while away", new TextChatInfResponse(bob.poll(1026, 15000)).textChatMsgResponse.message);
		}
	}

	@Test
	public void networkLostDropsTheLinkNetworkBackReentersAndTheServiceRestartsItself() throws Exception {
		network(false);
		assertEquals(0, await(NetChangedEvent.class).getState());
		assertFalse(IMManager.instance().isOnline());

		network(true);
		assertEquals(2, await(NetChangedEvent.class).getState());
		assertEquals(0, await(EnterRoomResponse.class).result);
		assertTrue(IMManager.instance().isOnline());

		// A destroyed service broadcasts its restart, and MSGReceiver starts it again.
		service.destroy();
		// The destroyed service cannot take a start, so this only checks that the restart intent
		// was recorded and targets AppService.
		nextStart(MSG.ACTION_SERVICE_RESTART);
	}

	/** The host changes the network and broadcasts it; MSGReceiver's start reaches AppService. */
	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// When the network is down there is no active network at all, not a disconnected one.
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered when nextStart idles the main looper. The start that
		// MSGReceiver records then goes to the service.
		startCommand(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/** Runs the main looper, then hands AppService the next start the host recorded. */
	private void startCommand(String action) {
		// Flags 0 and start id 1 are passed for every start.
		service.withIntent(nextStart(action)).startCommand(0, 1);
	}

	private Intent nextStart(String action) {
		// Idling first runs any pending broadcasts and posted starts, so the intent to check has
		// been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppService.class.getName(), started.getComponent().getClassName());
		assertEquals(action, started.getStringExtra("action"));
		return started;
	}

	private <T> T await(Class<T> type) throws InterruptedException {
		// One 15 s deadline covers the whole wait. Each poll gets only the time that remains.
		long end = System.currentTimeMillis() + 15000;
		Object e;
		while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			// Events of other types taken before the match are dropped, so a later await cannot
			// see them.
			if (type.isInstance(e)) {
				return type.cast(e);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " within 15 s");
	}
}
