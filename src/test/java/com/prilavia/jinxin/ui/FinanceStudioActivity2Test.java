/*
 * Runs HallActivity2 on the stub server and opens its finance studio list from the featured entry.
 * It taps the second row and checks that exactly one StudioActivity2 start follows, carrying that
 * row's room id.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HallActivity2's finance entry lists the server's rooms; one tap enters the tapped one,
 * and the hall (answering EnterRoomEvent) opens its room screen, once.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceStudioActivity2Test {

    @Test
    public void oneTapOnAFinanceStudioOpensThatRoomOnce() throws Exception {
        HallBScreens.serverAndService();
        HallActivity hall = HallBScreens.hall(HallActivity2.class, 0);
        FinanceStudioActivity2 screen = HallBScreens.financeStudios(hall);
        ListView list = (ListView) screen.findViewById(R.id.financeListView);

        // The item is read at the same position the click uses, so the id asserted below belongs
        // to the tapped row.
        StudioBean tapped = (StudioBean) list.getItemAtPosition(1);
        list.performItemClick(null, 1, 0);
        // started() removes the intent from the hall's queue and fails unless it names
        // StudioActivity2.
        assertEquals(tapped.getId(), HallBScreens.started(hall, StudioActivity2.class).getIntExtra("studio_room_id", 0));
        // no second room screen, from the hall or from this one
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
