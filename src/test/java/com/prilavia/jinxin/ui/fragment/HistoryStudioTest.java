package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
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

import java.util.concurrent.Callable;

/**
 * J15: a room the user entered from the hall (HallActivity records it with DBManager.insertMyHistory)
 * is listed by the history screens of the settings tab and the "my" tab, and opens again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStudioTest {

    @Before
    public void server() throws Exception {
        HallBScreens.serverAndService();
    }

    /** Taps room 1 in a list of the hall's rooms; the hall opens it. */
    private static void enterRoomOne(HallActivity hall, final ListView list, Class<?> room) throws Exception {
        HallBScreens.await("room 1 in the list", () -> rowOfRoomOne(list) >= 0);
        list.performItemClick(null, rowOfRoomOne(list), 0);
        HallBScreens.started(hall, room);
    }

    private static int rowOfRoomOne(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof StudioBean && ((StudioBean) list.getItemAtPosition(i)).getId() == 1) {
                return i;
            }
        }
        return -1;
    }

    private static void awaitRows(final ListView list) throws Exception {
        HallBScreens.await("the history list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void settingTabHistoryReopensTheRoom() throws Exception {
        HallActivity hall = HallBScreens.hall(HallActivity.class, 0);
        enterRoomOne(hall, ((PullToRefreshListView) hall.findViewById(R.id.mainStudioPtrListView)).getRefreshableView(),
                StudioActivity.class);
        HallBScreens.showTab(hall, 3);
        hall.findViewById(R.id.setting_history).performClick();
        HistoryStudioActivity history = HallBScreens.open(HallBScreens.started(hall, HistoryStudioActivity.class));
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        awaitRows(list);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, HallBScreens.started(history, StudioActivity.class).getIntExtra("studio_room_id", 0));
    }

    @Test
    public void myTabHistoryReopensTheRoom() throws Exception {
        HallActivity hall = HallBScreens.hall(HallActivity2.class, 0);
        enterRoomOne(hall, (ListView) HallBScreens.financeStudios(hall).findViewById(R.id.financeListView),
                StudioActivity2.class);
        HallBScreens.showTab(hall, 3);
        hall.findViewById(R.id.hall_my_history).performClick();
        HistoryStudioActivity2 history = HallBScreens.open(HallBScreens.started(hall, HistoryStudioActivity2.class));
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        awaitRows(list);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, HallBScreens.started(history, StudioActivity.class).getIntExtra("studio_room_id", 0));
    }
}
