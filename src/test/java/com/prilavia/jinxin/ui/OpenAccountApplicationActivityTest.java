package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ApplicationBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J37: staff review the account-opening applications of their room. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountApplicationActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @Test
    public void staffSeeTheRoomsApplications() throws Exception {
        RoomSession.newUser("members-review", "申请者");
        RoomSession.enter(RoomSession.ROOM);
        RoomSession.applyForAccount("李四", "13987654321");
        RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        RoomSession.enter(RoomSession.ROOM);

        OpenAccountApplicationActivity screen = Robolectric.buildActivity(OpenAccountApplicationActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.application_pullToRefreshListView))
                .getRefreshableView();
        // the room may hold other applications too (the replacement lives as long as the test JVM)
        RoomSession.idleUntil(() -> row(list, "13987654321") != null);
        assertEquals("李四", row(list, "13987654321").getName());
    }

    private static ApplicationBean row(ListView list, String phone) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ApplicationBean bean = (ApplicationBean) list.getItemAtPosition(i);
            if (phone.equals(bean.getPhone())) {
                return bean;
            }
        }
        return null;
    }
}
