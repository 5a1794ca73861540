package com.prilavia.jinxin.broadcast;

import static org.junit.Assert.assertEquals;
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
 * J43: the push SDK's broadcasts, delivered by the host to the receiver the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBroadCastRecieverTest {

	private static final String PUSH_ACTION = "com.igexin.sdk.action.jinxin";

	private Application app;
	private long userId;

	@Before
	public void setUp() throws Exception {
		HttpStub.start();
		app = RuntimeEnvironment.getApplication();
		userId = Store.get().userByAccount("13800000001").id;
		UserCacheImp.instance().clear();
	}

	@After
	public void tearDown() {
		UserCacheImp.instance().clear();
	}

	@Test
	public void clientIdIsKeptAndSentOnlyForASignedInUser() throws Exception {
		// Nobody signed in: the id is neither kept nor sent.
		deliver(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", "cid-early"));
		assertEquals("0", app.getSharedPreferences("client_id_info", Context.MODE_PRIVATE).getString("cid", "0"));

		signIn();
		deliver(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", app.getSharedPreferences("client_id_info", Context.MODE_PRIVATE).getString("cid", "0"));
		long end = System.currentTimeMillis() + 10000;
		while (!"cid-42".equals(Store.get().user(userId).clientId) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("cid-42", Store.get().user(userId).clientId);
	}

	@Test
	public void payloadForAFollowedRoomIsStoredAndRaisedAsANotificationOpeningTheRoom() throws Exception {
		signIn();
		// The room is followed (a row of the user's followed rooms) with an older message.
		ContentValues row = new ContentValues();
		row.put("_roomId", 2);
		row.put("_userId", userId);
		row.put("_studioName", "room two");
		row.put("_message", "old");
		row.put("_messageTime", 1000L);
		app.getContentResolver().insert(AttStudioProvider.CONTENT_URI, row);
		// The app is in the background.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = app.getPackageName();
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(info));

		String json = "{\"roomId\":2,\"uid\":" + userId + ",\"title\":\"room two\",\"user\":\"bob\",\"d\":1700000000,\"c\":\"market opens\"}";
		deliver(new Intent(PUSH_ACTION).putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8")));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 10000;
		List<Notification> shown;
		while ((shown = shadowOf(nm).getAllNotifications()).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, shown.size());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(StudioActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(2, opens.getIntExtra(NotificationUtil.EXTRA_ROOM_ID, 0));

		String message = null;
		long time = 0;
		end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try (Cursor c = app.getContentResolver().query(AttStudioProvider.CONTENT_URI, null,
					"_roomId=? AND _userId=?", new String[] { "2", String.valueOf(userId) }, null)) {
				c.moveToFirst();
				message = c.getString(c.getColumnIndexOrThrow("_message"));
				time = c.getLong(c.getColumnIndexOrThrow("_messageTime"));
			}
			if ("bob:market opens".equals(message)) {
				break;
			}
			Thread.sleep(50);
		}
		assertEquals("bob:market opens", message);
		assertEquals(1700000000000L, time);
	}

	private void signIn() {
		UserBean user = new UserBean();
		user.setId(userId);
		UserCacheImp.instance().setUserBean(user);
	}

	private void deliver(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
