/*
 * Tests that rooms entered from the hall appear in the history screens and open again from there,
 * in two hall variants: HallActivity with the settings tab's history entry, and HallActivity2 with
 * the my tab's. enterRoom waits for a room's row, clicks it and checks that the hall started the
 * given room class. Each test then shows tab 3, clicks the history entry, builds the history
 * activity from the started intent, waits for an exact row count and clicks row 0. server() starts
 * the stub server and service before each test.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.ui.AccountScreens;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallActivity2;
import com.prilavia.jinxin.ui.HallBScreens;
import com.prilavia.jinxin.ui.HistoryStudioActivity;
import com.prilavia.jinxin.ui.HistoryStudioActivity2;
import com.prilavia.jinxin.ui.StudioActivity;
import com.prilavia.jinxin.ui.StudioActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A room the user entered from the hall (HallActivity records it with DBManager.insertMyHistory)
 * is listed by the history screens of the settings tab and the "my" tab, and opens again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStudioTest {

    @Before
    public void server() throws Exception {
        HallBScreens.serverAndService();
    }

    /** Taps the given room in a list of the hall's rooms; the hall opens it. */
    private static void enterRoom(HallActivity hall, final ListView list, final int id, Class<?> room) throws Exception {
        // The hall's room list loads asynchronously, so the click waits until the room's row is
        // there.
        HallBScreens.await("room " + id + " in the list", () -> rowOfRoom(list, id) >= 0);
        list.performItemClick(null, rowOfRoom(list, id), 0);
        HallBScreens.started(hall, room);
    }

    /**
     * Rows that are not StudioBean are skipped, including null items, since instanceof is false
     * for null; returns -1 when the room is absent.
     */
    private static int rowOfRoom(ListView list, int id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof StudioBean && ((StudioBean) list.getItemAtPosition(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static void awaitRows(final ListView list, final int rows) throws Exception {
        HallBScreens.await("the history list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must be exact, so a room listed twice would fail the wait.
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void settingTabHistoryReopensTheRoom() throws Exception {
        HallActivity hall = HallBScreens.hall(HallActivity.class, 0);
        enterRoom(hall, ((PullToRefreshListView) hall.findViewById(R.id.mainStudioPtrListView)).getRefreshableView(),
                1, StudioActivity.class);
        HallBScreens.showTab(hall, 3);
        hall.findViewById(R.id.setting_history).performClick();
        HistoryStudioActivity history = HallBScreens.open(HallBScreens.started(hall, HistoryStudioActivity.class));
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        awaitRows(list, 1);

        // The built row view is passed to the click, and position 0 is the first history row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The room id travels in the studio_room_id extra; the default of 0 would show up as a
        // missing extra.
        assertEquals(1, HallBScreens.started(history, StudioActivity.class).getIntExtra("studio_room_id", 0));
    }

    /** Each row of the "my" tab's history shows its room's name. */
    @Test
    public void myTabHistoryShowsAndReopensTheRooms() throws Exception {
        AccountScreens.loggedIn("13800000004", "owner04");
        HallActivity hall = HallBScreens.hall(HallActivity2.class, 0);
        ListView rooms = (ListView) HallBScreens.financeStudios(hall).findViewById(R.id.financeListView);
        enterRoom(hall, rooms, 1, StudioActivity2.class);
        // Two different rooms are entered, so the history must show two rows.
        enterRoom(hall, rooms, 2, StudioActivity2.class);
        HallBScreens.showTab(hall, 3);
        hall.findViewById(R.id.hall_my_history).performClick();
        HistoryStudioActivity2 history = HallBScreens.open(HallBScreens.started(hall, HistoryStudioActivity2.class));
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        awaitRows(list, 2);
        // The titles are compared as a set, since the order of the history rows is not checked.
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.open_studio_item_title)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("价值投资直播间", "短线实战工作室")), shown);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Row 0 holds whichever room is listed first, and its id must match the one passed to the
        // reopened StudioActivity.
        assertEquals(((StudioBean) list.getAdapter().getItem(0)).getId(),
                HallBScreens.started(history, StudioActivity.class).getIntExtra("studio_room_id", 0));
    }
}
