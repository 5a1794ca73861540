/*
 * Checks that a room's notifications share one slot keyed by the room id. A later notice for room
 * 12 replaces the earlier one, shows "sender:message", and its tap intent opens the given activity
 * with the room id.
 */
package com.prilavia.jinxin.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prilavia.jinxin.ui.CallbackRecordingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    @Test
    public void aRoomKeepsOneNotificationWhoseTapOpensTheRoom() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both calls use room id 12, so the second one must replace the first, not add a second
        // notification.
        NotificationUtil.lecture_notify(context, CallbackRecordingActivity.class, "hi", "hi", 12, "Room 12", "Li");
        NotificationUtil.top_msg_notify(context, CallbackRecordingActivity.class, "top", "market opens", 12,
                "Room 12", "Wang", 1425708300000L, 1);

        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(12);
        // The text is the sender's name, a colon, then the message.
        assertEquals("Wang:market opens", shadowOf(n).getContentText().toString());
        // Reads the intent saved in the PendingIntent, which is what a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CallbackRecordingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(12, tap.getIntExtra("studio_room_id", 0));
    }
}
