/*
 * Drives the VIP-level screen against the stub server's Store. The room owner reaches the screen
 * from the room settings, ticks member rows and confirms a level, and the tests check the toast
 * and the level the Store now holds. Each ImMember is closed when its try block ends. RoomSession
 * starts the session before each test and leaves the room after it. The second test also checks
 * that a recycled row view does not carry its tick over to another member.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.widget.TouchCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** From the room settings (launcher → room → header button), staff give ticked members a VIP level. */
@RunWith(RobolectricTestRunner.class)
public class ChangeVIPAuthorityActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @After
    public void leave() {
        // Leaves the room after each test so that the next one logs in anew.
        RoomSession.leaveRoom();
    }

    @Test
    public void tickedMembersGetTheChosenLevel() throws Exception {
        UserBean member = RoomSession.newUser("members-change-vip", "老会员");
        // the member and another member of staff are in the room; staff are not listed for a change
        try (ImMember online = new ImMember(RoomSession.ROOM, member.getId(), "老会员", (byte) 5);
             ImMember service = new ImMember(RoomSession.ROOM, SettingActivityTest.staffId(RoomSession.SERVICE), "客服", (byte) 30)) {
            ChangeVIPAuthorityActivity screen = ownerOpensTheScreen();
            final ListView list = (ListView) screen.findViewById(R.id.changeVIPLv);
            // Exactly one row, both in the adapter and laid out, so getChildAt(0) is the member's
            // row.
            RoomSession.idleUntil(() -> list.getCount() == 1 && list.getChildCount() == 1);
            View row = list.getChildAt(0);
            ((TouchCheckBox) row.findViewById(R.id.changeAuthItemCheckBox)).toggle();

            giveLevelThree(screen);
            assertEquals("成功操作1位用户。", ShadowToast.getTextOfLatestToast());
            // The level is read back from the Store, so the change must have reached the server
            // and not only the screen.
            assertEquals(3, Store.get().vipLevelOf(member.getId(), RoomSession.ROOM));
        }
    }

    @Test
    public void aTickedRowShownForAnotherMemberIsUnticked() throws Exception {
        UserBean first = RoomSession.newUser("members-change-vip-a", "甲会员");
        UserBean second = RoomSession.newUser("members-change-vip-b", "乙会员");
        try (ImMember a = new ImMember(RoomSession.ROOM, first.getId(), "甲会员", (byte) 5);
             ImMember b = new ImMember(RoomSession.ROOM, second.getId(), "乙会员", (byte) 5)) {
            ChangeVIPAuthorityActivity screen = ownerOpensTheScreen();
            final ListView list = (ListView) screen.findViewById(R.id.changeVIPLv);
            // Both members must be laid out before the first row's view is reused for the second.
            RoomSession.idleUntil(() -> list.getCount() == 2 && list.getChildCount() == 2);
            View row = list.getChildAt(0);
            ((TouchCheckBox) row.findViewById(R.id.changeAuthItemCheckBox)).toggle();

            // The ticked row's view, recycled for the second row, shows that member unticked.
            View recycled = list.getAdapter().getView(1, row, list);
            assertFalse(((TouchCheckBox) recycled.findViewById(R.id.changeAuthItemCheckBox)).isChecked());

            giveLevelThree(screen);
            // Only the one member ticked before the recycling is changed, so the toast still
            // reports 1.
            assertEquals("成功操作1位用户。", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The owner logs in, opens the room's settings and taps the VIP button. */
    private static ChangeVIPAuthorityActivity ownerOpensTheScreen() throws Exception {
        RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        RoomSession.openRoom(RoomSession.ROOM);
        SettingActivity setting = RoomSession.roomSettings();
        setting.findViewById(R.id.applyVip).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        // Checks that the VIP button started ChangeVIPAuthorityActivity, then builds that activity
        // from the started intent so it receives the extras that settings put in.
        assertEquals(ChangeVIPAuthorityActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChangeVIPAuthorityActivity.class, started).setup().get();
    }

    /** Confirms the ticked members with level 3 and waits for the screen to close. */
    private static void giveLevelThree(final ChangeVIPAuthorityActivity screen) throws Exception {
        screen.findViewById(R.id.mainRightTv).performClick();
        AlertDialog levels = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // mainRightTv opens the level dialog. Item 3 is clicked as both position and id before the
        // dialog is confirmed.
        levels.getListView().performItemClick(null, 3, 3);
        levels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test does not go on until the screen is finishing, the point at which the asserts
        // after this call expect the change to be done.
        RoomSession.idleUntil(() -> screen.isFinishing());
    }
}
