package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ApplicationBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J37: staff review the account-opening applications of their room and call an applicant (CallMessageDialog). */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountApplicationActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @Test
    public void staffSeeTheRoomsApplicationsAndCallAnApplicant() throws Exception {
        RoomSession.newUser("members-review", "申请者");
        RoomSession.enter(RoomSession.ROOM);
        RoomSession.applyForAccount("李四", "13987654321");
        RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        // entered as StudioActivity enters, without its sync of the applications: the screen asks
        // for those after the newest one stored on the device (see the report on startId)
        RoomSession.enter(RoomSession.ROOM);

        OpenAccountApplicationActivity screen = Robolectric.buildActivity(OpenAccountApplicationActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.application_pullToRefreshListView))
                .getRefreshableView();
        // the room may hold other applications too (the replacement lives as long as the test JVM)
        RoomSession.idleUntil(() -> row(list, "13987654321") >= 0);
        int position = row(list, "13987654321");
        assertEquals("李四", ((ApplicationBean) list.getItemAtPosition(position)).getName());

        // J37's call action: the row asks call or text, and call hands the number to the dialler
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_linear).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(0);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13987654321", dial.getDataString());
    }

    private static int row(ListView list, String phone) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ApplicationBean bean = (ApplicationBean) list.getItemAtPosition(i);
            if (phone.equals(bean.getPhone())) {
                return i;
            }
        }
        return -1;
    }
}
