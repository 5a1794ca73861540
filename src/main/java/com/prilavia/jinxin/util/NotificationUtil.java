/*
 * Posts status bar notifications for room messages through one shared channel. Both public methods
 * build an intent to the given screen carrying the room id and format the text as "user:content".
 * They then hand off to notify, which creates the channel when needed, wraps the intent in a
 * PendingIntent and posts under the room id.
 */
package com.prilavia.jinxin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.prilavia.jinxin.R;

/**
 * 状态栏通知. One notification per room: its id is the room id, so a newer message of the room
 * replaces the older one and the room screen clears it with cancel(roomId). A tap opens the given
 * screen with the room id in the extra it reads.
 */
public class NotificationUtil {

	/** The extra StudioActivity reads the room id from. */
	public static final String EXTRA_ROOM_ID = "studio_room_id";

	public static final String CHANNEL_ID = "jinxin_msg";

	/**
	 * 置顶消息（推送）通知
	 *
	 * @param cls       screen opened on a tap
	 * @param ticker    status bar text
	 * @param content   message text
	 * @param roomId    room of the message, also the notification id
	 * @param title     room title
	 * @param user      sender name
	 * @param time      message time in ms
	 * @param targetGid message target (kept with the intent as "target_gid")
	 */
	public static void top_msg_notify(Context context, Class<?> cls, String ticker, String content,
			Integer roomId, String title, String user, long time, int targetGid) {
		// A null room id falls back to 0, which is then both the extra and the notification id.
		int id = roomId == null ? 0 : roomId.intValue();
		Intent intent = roomIntent(context, cls, id);
		intent.putExtra("target_gid", targetGid);
		// A time of 0 or below is replaced by the current time.
		notify(context, intent, id, ticker, title, text(user, content), time > 0 ? time : System.currentTimeMillis());
	}

	/**
	 * 直播（讲座）消息通知
	 */
	public static void lecture_notify(Context context, Class<?> cls, String ticker, String content,
			int roomId, String title, String user) {
		notify(context, roomIntent(context, cls, roomId), roomId, ticker, title, text(user, content),
				System.currentTimeMillis());
	}

	private static String text(String user, String content) {
		if (user == null || user.length() == 0) {
			// With no sender the text is the content alone. Sender "a" with content "b" gives
			// "a:b".
			return content;
		}
		return user + ":" + content;
	}

	private static Intent roomIntent(Context context, Class<?> cls, int roomId) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA_ROOM_ID, roomId);
		// CLEAR_TOP closes the activities above an existing instance of cls. NEW_TASK lets the
		// start come from outside an activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private static void notify(Context context, Intent intent, int id, String ticker, String title,
			String text, long when) {
		NotificationManager nm = Utils.getNotificationManager(context);
		if (nm == null) {
			return;
		}
		// Channels exist only from API 26, and the channel is created once and reused afterwards.
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.util_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			// FLAG_IMMUTABLE exists only from API 23.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Using the room id as the request code keeps one PendingIntent per room.
		// FLAG_UPDATE_CURRENT refreshes the extras of that room's existing PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, flags);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.util_notify_icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(when)
				.setShowWhen(true)
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		// setAutoCancel above removes the notification once it is tapped.
		nm.notify(id, notification);
	}
}
