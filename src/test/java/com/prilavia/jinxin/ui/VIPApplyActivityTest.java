package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.VipApplyBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** J38: staff open a VIP application from the list and approve it with a level. */
@RunWith(RobolectricTestRunner.class)
public class VIPApplyActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @Test
    public void anApprovalGivesTheChosenLevel() throws Exception {
        final UserBean applicant = RoomSession.newUser("members-vip-review", "想当VIP");
        RoomSession.enter(RoomSession.ROOM);
        RoomSession.applyForVip();
        RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        RoomSession.enter(RoomSession.ROOM);

        VIPApplyActivity applications = Robolectric.buildActivity(VIPApplyActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) applications.findViewById(R.id.vipApply_pullToRefreshListView))
                .getRefreshableView();
        // the room may hold other applications too (the replacement lives as long as the test JVM)
        RoomSession.idleUntil(() -> position(list, applicant.getId()) >= 0);
        list.performItemClick(null, position(list, applicant.getId()), 0);
        ShadowActivity.IntentForResult open = shadowOf(applications).getNextStartedActivityForResult();
        assertEquals(CheckVIPActivity.class.getName(), open.intent.getComponent().getClassName());

        final CheckVIPActivity check = Robolectric.buildActivity(CheckVIPActivity.class, open.intent).setup().get();
        RoomSession.idleUntil(() -> check.getServiceHelper().isServiceBond());
        check.findViewById(R.id.checkVipApplyLevel).performClick();
        AlertDialog levels = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        levels.getListView().performItemClick(null, 2, 2);
        check.findViewById(R.id.checkVipApplyPoBtn).performClick();
        RoomSession.idleUntil(() -> check.isFinishing());

        assertEquals(2, Store.get().vipLevelOf(applicant.getId(), RoomSession.ROOM));
        assertEquals(1, shadowOf(check).getResultCode());
        assertTrue(shadowOf(check).getResultIntent().getBooleanExtra("change", false));
    }

    private static int position(ListView list, long userId) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (((VipApplyBean) list.getItemAtPosition(i)).getUser_id() == userId) {
                return i;
            }
        }
        return -1;
    }
}
