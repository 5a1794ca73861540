/*
 * Drives the push receiver with real broadcasts of the push action and checks what it leaves
 * behind: the client id in the client_id_info preferences and on the stub store's user, the
 * followed-room row in AttStudioProvider, and the notification. setUp starts the HTTP stub, takes
 * a user id the stub store knows, clears the cached user and reports the app process as being in
 * the background. Each test signs a user in before it delivers anything. Parts of the work finish
 * on other threads, so the checks poll against deadlines.
 */
package com.prilavia.jinxin.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.provider.AttStudioProvider;
import com.prilavia.jinxin.ui.StudioActivity;
import com.prilavia.jinxin.util.NotificationUtil;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.HttpStub;
import stubserver.Store;

/**
 * The push SDK's broadcasts, sent on the app's context and delivered by the host to the
 * receiver the manifest declares: a client id is kept and sent to the server, a payload for a
 * followed room is stored and raised as a notification that opens the room. Push is off (nothing
 * kept) without a signed-in user or with a user id longer than 10 digits.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBroadCastRecieverTest {

	private static final String PUSH_ACTION = "com.igexin.sdk.action.jinxin";
	private static final int ROOM = 2;

	private Application app;
	private long userId;

	@Before
	public void setUp() throws Exception {
		HttpStub.start();
		app = RuntimeEnvironment.getApplication();
		// The user must exist in the stub store, because the client id test reads the id back from
		// there.
		userId = Store.get().userByAccount("13800000001").id;
		// UserCacheImp is a singleton shared by every test in the run, so it is cleared both
		// before and after each test.
		UserCacheImp.instance().clear();
		// The app is in the background, so a payload is raised as a notification.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = app.getPackageName();
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	@After
	public void tearDown() {
		UserCacheImp.instance().clear();
	}

	@Test
	public void clientIdIsKeptAndSentToTheServer() throws Exception {
		signIn(userId);
		deliver(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", "cid-42"));
		long end = System.currentTimeMillis() + 10000;
		// The loop ends once the preference holds cid-42 or 10 s pass. Sleeping gives the stub
		// server time to answer, and idling runs the reply's callbacks.
		while (!"cid-42".equals(keptClientId()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle(); // Volley answers on the main looper
		}
		assertEquals("cid-42", keptClientId());
		// The stub store's copy of the user shows that the id reached the server and was not only
		// kept locally.
		assertEquals("cid-42", Store.get().user(userId).clientId);
	}

	@Test
	public void payloadForAFollowedRoomIsStoredAndRaisedAsANotificationOpeningTheRoom() throws Exception {
		signIn(userId);
		follow(userId);
		deliver(payload(userId));

		List<Notification> shown = notifications(10000);
		assertEquals(1, shown.size());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(StudioActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(ROOM, opens.getIntExtra(NotificationUtil.EXTRA_ROOM_ID, 0));
		// The stored message joins the payload's user and its text with a colon.
		assertEquals("bob:market opens", storedMessage(userId, 10000));
		try (Cursor c = row(userId)) {
			// The payload's d is in seconds: 1700000000 × 1000 gives the stored 1700000000000 ms.
			assertEquals(1700000000000L, c.getLong(c.getColumnIndexOrThrow("_messageTime")));
		}
	}

	@Test
	public void pushIsOffWithoutAUserOrWithAnIdLongerThanTenDigits() throws Exception {
		deliver(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", "cid-nobody"));
		// With no user signed in, nothing is kept, so the preference still returns its default 0.
		assertEquals("0", keptClientId());

		// This id has eleven digits, one past the limit, so the signed-in user still gets no push.
		long longId = 12345678901L;
		signIn(longId);
		deliver(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", "cid-long"));
		assertEquals("0", keptClientId());
		follow(longId);
		deliver(payload(longId));
		// Only 1 s is waited here, because no notification is expected at all.
		assertTrue(notifications(1000).isEmpty());
		// A wait of 0 reads the row once, and it must still hold the message it was inserted with.
		assertEquals("old", storedMessage(longId, 0));
	}

	private void signIn(long id) {
		UserBean user = new UserBean();
		user.setId(id);
		UserCacheImp.instance().setUserBean(user);
	}

	/** A row of the user's followed rooms with an older message. */
	private void follow(long id) {
		ContentValues row = new ContentValues();
		row.put("_roomId", ROOM);
		row.put("_userId", id);
		row.put("_studioName", "room two");
		row.put("_message", "old");
		row.put("_messageTime", 1000L);
		// A _messageTime of 1000 lies well before the payload's time, so a stored payload shows up
		// as a change of both message and time.
		app.getContentResolver().insert(AttStudioProvider.CONTENT_URI, row);
	}

	private static Intent payload(long uid) throws Exception {
		// roomId and uid are the same keys that row() selects by, so the payload matches the
		// followed row.
		String json = "{\"roomId\":" + ROOM + ",\"uid\":" + uid
				+ ",\"title\":\"room two\",\"user\":\"bob\",\"d\":1700000000,\"c\":\"market opens\"}";
		return new Intent(PUSH_ACTION).putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8"));
	}

	/** As the host delivers it: to the manifest's receiver, on the main looper. */
	private void deliver(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues the delivery; idling the main looper runs the receiver before
		// deliver returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String keptClientId() {
		return app.getSharedPreferences("client_id_info", Context.MODE_PRIVATE).getString("cid", "0");
	}

	/** The notifications shown, waiting up to the given time for one (DBManager raises it on a worker thread). */
	private List<Notification> notifications(long millis) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + millis;
		// The wait stops at the first notification or at the deadline, so an empty list after the
		// deadline means none was raised.
		while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return shadowOf(nm).getAllNotifications();
	}

	/** The room's stored message, waiting up to the given time for it to change from "old". */
	private String storedMessage(long id, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			String message;
			try (Cursor c = row(id)) {
				message = c.getString(c.getColumnIndexOrThrow("_message"));
			}
			// Returns the first value other than old, or whatever is stored once the deadline
			// passes.
			if (!"old".equals(message) || System.currentTimeMillis() >= end) {
				return message;
			}
			Thread.sleep(50);
		}
	}

	private Cursor row(long id) {
		Cursor c = app.getContentResolver().query(AttStudioProvider.CONTENT_URI, null,
				"_roomId=? AND _userId=?", new String[] { String.valueOf(ROOM), String.valueOf(id) }, null);
		// The cursor is moved to the first match without a check, so callers must ask only for a
		// row that exists, and they must close it.
		c.moveToFirst();
		return c;
	}
}
