/*
 * Robolectric test of staff reviewing account applications. A fresh user applies in the room, and
 * then the owner logs in and opens the room. The test waits until the message tab's second row
 * holds a stored application id, taps it, and builds OpenAccountApplicationActivity from the
 * started intent. It finds the applicant's row by phone, checks the name and region text, and
 * follows the row's call action to a dial intent. The helpers applicationId and row read the
 * adapters that these waits poll.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.fragment.MessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Staff review the account-opening applications of their room, reached as a user reaches
 * them (launcher → room → message tab → the account-applications row), and call an applicant
 * (CallMessageDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountApplicationActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @After
    public void leave() {
        RoomSession.leaveRoom();
    }

    @Test
    public void staffOpenTheApplicationsFromTheMessageTabAndCallAnApplicant() throws Exception {
        // A new user applies first; logging in as the owner afterwards switches the session to
        // staff.
        RoomSession.newUser("members-review", "申请者");
        RoomSession.enter(RoomSession.ROOM);
        RoomSession.applyForAccount("李四", "13987654321");
        RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        // entering the room stores the application (StudioActivity.checkMessage); the message
        // tab's account-applications row (position 1) shows it and opens the list
        RoomSession.openRoom(RoomSession.ROOM);
        MessageFragment tab = RoomSession.roomTab(Constant.MESSAGEPOSITION, MessageFragment.class);
        final ListView rows = (ListView) tab.getView().findViewById(R.id.messageListView);
        // Waits until the second row exists and its cursor carries a positive application id,
        // which shows that entering the room stored the application.
        RoomSession.idleUntil(() -> rows.getCount() > 1 && applicationId(rows) > 0);
        rows.performItemClick(null, 1, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenAccountApplicationActivity.class.getName(), open.getComponent().getClassName());

        OpenAccountApplicationActivity screen = Robolectric.buildActivity(OpenAccountApplicationActivity.class, open).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.application_pullToRefreshListView))
                .getRefreshableView();
        // The list loads asynchronously, so the test polls until the applicant's row appears.
        RoomSession.idleUntil(() -> row(list, "13987654321") >= 0);
        int position = row(list, "13987654321");
        assertEquals("李四", ((ApplicationBean) list.getItemAtPosition(position)).getName());
        // the row names the region the applicant picked (RoomSession applies with 440000 / 440300)
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("广东省深圳市", ((TextView) row.findViewById(R.id.item_city)).getText().toString());

        // The call action: the row asks call or text, and call hands the number to the dialler
        row.findViewById(R.id.item_linear).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the choice dialog is the call action.
        shadowOf(choice).clickOnItem(0);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13987654321", dial.getDataString());
    }

    private static long applicationId(ListView rows) {
        // The adapter items are Cursors positioned at their row, so this reads the _application_id
        // column of row 1.
        Cursor row = (Cursor) rows.getAdapter().getItem(1);
        return row.getLong(row.getColumnIndex("_application_id"));
    }

    private static int row(ListView list, String phone) {
        // Scans only the data rows between the header and footer views; it returns -1 when the
        // phone is absent, so the wait condition keeps polling.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ApplicationBean bean = (ApplicationBean) list.getItemAtPosition(i);
            if (phone.equals(bean.getPhone())) {
                return i;
            }
        }
        return -1;
    }
}
