/*
 * Keeps the notification switches in a private preferences file and turns an incoming room message
 * into a ring, a vibration or both. newMessageNotify checks the global, per-room, sound and shake
 * switches in turn. A time stamp shared in JinXinApplication then throttles alerts before the
 * ringtone and vibrator are used.
 */
package com.prilavia.jinxin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.prilavia.jinxin.JinXinApplication;

/**
 * 新消息提醒设置与提醒. Settings live in their own preferences file: the three global switches
 * (newMsgNotifyKey, newSoundMsgNotifyKey, newShakeMsgNotifyKey) and one switch per room, keyed by
 * the room id as a string. Every switch is on until it is turned off.
 */
public class MessageNotifyUtil {

	public static final String PREFERENCE_NAME = "msg_notify_setting";
	/** 新消息通知总开关 */
	public static final String NEW_MSG_NOTIFY_KEY = "newMsgNotifyKey";
	/** 声音 */
	public static final String NEW_SOUND_MSG_NOTIFY_KEY = "newSoundMsgNotifyKey";
	/** 振动 */
	public static final String NEW_SHAKE_MSG_NOTIFY_KEY = "newShakeMsgNotifyKey";

	/** Messages arriving closer together than this ring or shake only once. */
	public static final long QUIET_INTERVAL = 3000;

	/**
	 * Vibrator timings in ms: wait 0, buzz 200, pause 100, buzz 200.
	 */
	private static final long[] SHAKE_PATTERN = new long[] { 0, 200, 100, 200 };

	public static boolean getNotifySetting(Context context, String key) {
		return getPreferences(context).getBoolean(key, true);
	}

	public static void setNotifyMsgInfo(Context context, String key, boolean on) {
		// commit writes synchronously, so a read right after sees the new value.
		getPreferences(context).edit().putBoolean(key, on).commit();
	}

	/**
	 * A new message for the room: rings and/or shakes as the settings allow, when both the global
	 * switch and the room's switch are on and the last alert is at least QUIET_INTERVAL ago.
	 * Callable from any thread.
	 */
	public static void newMessageNotify(Context context, int roomId) {
		if (context == null) {
			return;
		}
		if (!getNotifySetting(context, NEW_MSG_NOTIFY_KEY)
				|| !getNotifySetting(context, String.valueOf(roomId))) {
			return;
		}
		boolean sound = getNotifySetting(context, NEW_SOUND_MSG_NOTIFY_KEY);
		boolean shake = getNotifySetting(context, NEW_SHAKE_MSG_NOTIFY_KEY);
		if (!sound && !shake) {
			return;
		}
		// The check and the update of lastSoundTime are one locked step, so two threads arriving
		// together cannot both pass. A skipped message does not move the stamp: with alerts at 0
		// ms and 2000 ms the second is dropped, and one at 3000 ms rings.
		synchronized (MessageNotifyUtil.class) {
			long now = System.currentTimeMillis();
			if (now - JinXinApplication.lastSoundTime < QUIET_INTERVAL) {
				return;
			}
			JinXinApplication.lastSoundTime = now;
		}
		Context app = context.getApplicationContext();
		if (sound) {
			try {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(app, uri);
				if (ringtone != null) {
					ringtone.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (shake) {
			try {
				Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null && vibrator.hasVibrator()) {
					// A repeat index of -1 plays the pattern once.
					vibrator.vibrate(SHAKE_PATTERN, -1);
				}
			} catch (SecurityException e) {
				// without the VIBRATE permission the alert stays silent
				e.printStackTrace();
			}
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
