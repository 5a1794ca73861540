/*
 * Checks the first-run path from the hall. A logged-in user opening HallActivity is sent straight
 * to PayAttentionActivity, whose list fills with every room in the stub Store. Clicking the
 * follow-all button and then the header's right text starts HallActivity again. AttStudioProvider
 * must then hold one row per room for that user's id.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.provider.AttStudioProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/**
 * The hall's first run opens the recommended rooms; "follow all" and finish keep them all and
 * go back to the hall.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAttentionActivityTest {

    @Test
    public void followAllThenFinishStoresEveryRecommendedRoomAndOpensTheHall() throws Exception {
        HallAScreens.serverAndService();
        final Store.User user = HallAScreens.logIn("13800000003");
        HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
        // Robolectric records started activities without launching them, so the intent is taken
        // from the shadow and the next screen is built from it by hand.
        Intent first = shadowOf(hall).getNextStartedActivity();
        assertEquals(PayAttentionActivity.class.getName(), first.getComponent().getClassName());
        final PayAttentionActivity screen = Robolectric.buildActivity(PayAttentionActivity.class, first).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.pay_att_listView);
        final int rooms = Store.get().rooms().size();
        HallAScreens.await("the recommended rooms", () -> list.getCount() == rooms);

        screen.findViewById(R.id.pay_att_btn).performClick();
        screen.findViewById(R.id.mainRightTv).performClick();
        final ShadowActivity shadow = shadowOf(screen);
        // The hall is started asynchronously, so the test polls with peek, which leaves the intent
        // in place for the getNextStartedActivity call below.
        HallAScreens.await("the hall", () -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(HallActivity.class.getName(), next.getComponent().getClassName());
        // Rows are filtered by the logged-in user's id, so rooms stored for any other user do not
        // affect the count.
        Cursor c = screen.getContentResolver().query(AttStudioProvider.CONTENT_URI, null, "_userId=?",
                new String[] { String.valueOf(user.id) }, null);
        try {
            assertEquals(rooms, c.getCount());
        } finally {
            c.close();
        }
    }
}
