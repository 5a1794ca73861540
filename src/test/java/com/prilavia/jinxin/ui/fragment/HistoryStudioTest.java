package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallActivity2;
import com.prilavia.jinxin.ui.HallBScreens;
import com.prilavia.jinxin.ui.HistoryStudioActivity;
import com.prilavia.jinxin.ui.HistoryStudioActivity2;
import com.prilavia.jinxin.ui.StudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * J15: a room the user entered (HallActivity records it with DBManager.insertMyHistory) is listed
 * by the history screens of the settings tab and the "my" tab, and opens again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStudioTest {

    @Before
    public void visitRoomOne() throws Exception {
        HallBScreens.serverAndService();
        StudioBean room = new StudioBean();
        room.setId(1);
        room.setName("价值投资直播间");
        room.setUserId(-1L);
        DBManager.instance().insertMyHistory(RuntimeEnvironment.getApplication(), room);
        HallBScreens.await("the history row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBManager.instance().getHistoryStudioList(RuntimeEnvironment.getApplication(), -1L).size() == 1;
            }
        });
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
        HallActivity hall = HallBScreens.hall(HallActivity.class, 3);
        hall.findViewById(R.id.setting_history).performClick();
        HistoryStudioActivity history = HallBScreens.open(HallBScreens.started(hall, HistoryStudioActivity.class));
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        awaitRows(list);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, HallBScreens.started(history, StudioActivity.class).getIntExtra("studio_room_id", 0));
    }

    @Test
    public void myTabHistoryReopensTheRoom() throws Exception {
        HallActivity hall = HallBScreens.hall(HallActivity2.class, 3);
        hall.findViewById(R.id.hall_my_history).performClick();
        HistoryStudioActivity2 history = HallBScreens.open(HallBScreens.started(hall, HistoryStudioActivity2.class));
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        awaitRows(list);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, HallBScreens.started(history, StudioActivity.class).getIntExtra("studio_room_id", 0));
    }
}
