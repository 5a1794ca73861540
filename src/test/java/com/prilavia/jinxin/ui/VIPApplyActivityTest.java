/*
 * Tests the review of a VIP application against the stub server: a fresh applicant applies in the
 * room, then the room owner logs in and opens VIPApplyActivity, whose list is searched by user id.
 * review clicks the applicant's row and builds CheckVIPActivity from the intent started for a
 * result, waiting until its service is bound before a test approves or refuses. Outcomes are read
 * from the Store's VIP level, from the activity's result, and for a refusal from
 * VIPApplyProvider's rows. server() starts RoomSession before each test.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.provider.VIPApplyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** Staff open a VIP application from the list and approve it with a level, or refuse it. */
@RunWith(RobolectricTestRunner.class)
public class VIPApplyActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    /** The applicant applies (invited by inviterId, or "0"); the room owner opens the list, which shows the application. */
    private static VIPApplyActivity applications(final UserBean applicant, String inviterId) throws Exception {
        // Order matters: the user logged in by the caller enters and applies first, and only then
        // does the owner log in and enter, so the application exists when the list loads.
        RoomSession.enter(RoomSession.ROOM);
        RoomSession.applyForVip(inviterId);
        RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        RoomSession.enter(RoomSession.ROOM);

        VIPApplyActivity applications = Robolectric.buildActivity(VIPApplyActivity.class).setup().get();
        // The row is found by the applicant's id rather than by index, and the wait polls until
        // the list has loaded it.
        final ListView list = list(applications);
        // the room may hold other applications too (the replacement lives as long as the test JVM)
        RoomSession.idleUntil(() -> position(list, applicant.getId()) >= 0);
        return applications;
    }

    private static ListView list(VIPApplyActivity applications) {
        // PullToRefreshListView wraps a plain ListView; positions, headers and item clicks all go
        // through getRefreshableView.
        return ((PullToRefreshListView) applications.findViewById(R.id.vipApply_pullToRefreshListView)).getRefreshableView();
    }

    /** The applicant applies; the room owner opens the application from the list (CheckVIPActivity). */
    private static CheckVIPActivity review(String oid, String name) throws Exception {
        final UserBean applicant = RoomSession.newUser(oid, name);
        VIPApplyActivity applications = applications(applicant, "0");
        ListView list = list(applications);
        // position() already returns a header-inclusive list position, so it can be passed to
        // performItemClick as it is.
        list.performItemClick(null, position(list, applicant.getId()), 0);
        ShadowActivity.IntentForResult open = shadowOf(applications).getNextStartedActivityForResult();
        assertEquals(CheckVIPActivity.class.getName(), open.intent.getComponent().getClassName());

        final CheckVIPActivity check = Robolectric.buildActivity(CheckVIPActivity.class, open.intent).setup().get();
        // The approve and refuse buttons go through the service, so the test waits until it is
        // bound before clicking.
        RoomSession.idleUntil(() -> check.getServiceHelper().isServiceBond());
        return check;
    }

    private static long applicantOf(CheckVIPActivity check) {
        // The applicant's id is read back from the VipApplyBean serialized into the vipApplyKey
        // extra that the list passed on.
        return ((VipApplyBean) check.getIntent().getSerializableExtra("vipApplyKey")).getUser_id();
    }

    @Test
    public void anApprovalGivesTheChosenLevel() throws Exception {
        final CheckVIPActivity check = review("members-vip-review", "想当VIP");
        check.findViewById(R.id.checkVipApplyLevel).performClick();
        AlertDialog levels = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 2 of the level dialog is chosen, and the assertion below expects the Store to
        // hold level 2.
        levels.getListView().performItemClick(null, 2, 2);
        check.findViewById(R.id.checkVipApplyPoBtn).performClick();
        RoomSession.idleUntil(() -> check.isFinishing());

        assertEquals(2, Store.get().vipLevelOf(applicantOf(check), RoomSession.ROOM));
        // Both approval and refusal finish with result code 1 and change set to true, which tells
        // the list to refresh.
        assertEquals(1, shadowOf(check).getResultCode());
        assertTrue(shadowOf(check).getResultIntent().getBooleanExtra("change", false));
    }

    /** The refusal path: the application is kept as refused on the device and the applicant gets no level. */
    @Test
    public void aRefusalKeepsTheApplicationRefusedWithoutALevel() throws Exception {
        final CheckVIPActivity check = review("members-vip-refused", "被拒绝");
        check.findViewById(R.id.checkVipApplyNeBtn).performClick();
        RoomSession.idleUntil(() -> check.isFinishing());

        long applicant = applicantOf(check);
        assertEquals(0, Store.get().vipLevelOf(applicant, RoomSession.ROOM));
        assertEquals(1, shadowOf(check).getResultCode());
        assertTrue(shadowOf(check).getResultIntent().getBooleanExtra("change", false));
        // The refusal is kept on the device in VIPApplyProvider with the flag stored as the text
        // 'true', and exactly one row must match this applicant.
        Cursor refused = RuntimeEnvironment.getApplication().getContentResolver().query(VIPApplyProvider.CONTENT_URI, null,
                "_user_id = ? AND _applyFlagSorry = 'true'", new String[]{String.valueOf(applicant)}, null);
        assertEquals(1, refused.getCount());
        refused.close();
    }

    /** An application made on a member's invitation names that member on the owner's list. */
    @Test
    public void anInvitedApplicationNamesItsInviter() throws Exception {
        final Store.User inviter = Store.get().userByAccount(RoomSession.SERVICE);
        final UserBean applicant = RoomSession.newUser("members-vip-invited", "受邀请");
        final ListView list = list(applications(applicant, String.valueOf(inviter.id)));
        // The row view is built through the adapter and polled until its reason text ends with the
        // inviter label followed by the inviter's name.
        RoomSession.idleUntil(() -> ((TextView) list.getAdapter().getView(position(list, applicant.getId()), null, list)
                .findViewById(R.id.vipApplyReason)).getText().toString().endsWith("邀请人:" + inviter.name));
    }

    /**
     * Scans only the data rows, from the header count up to the count minus footers, and returns
     * the header-inclusive position or -1 when absent; with one header and rows A and B, B is
     * position 2.
     */
    private static int position(ListView list, long userId) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (((VipApplyBean) list.getItemAtPosition(i)).getUser_id() == userId) {
                return i;
            }
        }
        return -1;
    }
}
