/*
 * Robolectric tests that reach SettingActivity through RoomSession while room staff and members
 * join over IM as ImMember. The first taps the VIP application button. It expects a toast, a
 * TransData notice of TRANS_VIP_APPLY carrying the applicant's id on the owner's connection, and a
 * too-fast toast on the second tap. The second starts the same application from a VIP stock on the
 * stock tab and checks that a second tap shows no new dialog. The third checks how members are
 * grouped, that the notification switch is kept per room, and what the share button does. Each
 * test starts with RoomSession.start and ends with leaveRoom.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.TransDataInfResponse;
import com.prilavia.jinxin.ui.fragment.StockFragment;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import stubserver.Store;

/**
 * The room settings as a user reaches them (launcher → room → header button), and
 * the VIP application's other entry, the stock tab; the room's staff are online on the IM replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Looks up a staff member's id in Store by account, so the ImMember joins as that user.
     */
    static long staffId(String account) {
        return Store.get().userByAccount(account).id;
    }

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @After
    public void leave() {
        RoomSession.leaveRoom();
    }

    /** The application tells the room owner over IM (TransData 11); a second one is refused as too fast (101004). */
    @Test
    public void aVipApplicationReachesTheOwnerAndASecondIsToldTooFast() throws Exception {
        // The owner is connected before the applicant opens the room, so the notice has a
        // receiver. The try closes the connection afterwards.
        try (ImMember owner = new ImMember(RoomSession.ROOM, staffId(RoomSession.OWNER), "王老师", (byte) 200)) {
            UserBean me = RoomSession.newUser("members-vip", "申请人");
            RoomSession.openRoom(RoomSession.ROOM);
            SettingActivity screen = RoomSession.roomSettings();
            // The expected texts come from the app's own resources, so the comparisons follow the
            // strings.
            final String sent = screen.getString(R.string.applyVipSuccess);
            final String tooFast = screen.getString(R.string.requestTooFast);

            screen.findViewById(R.id.applyVip).performClick();
            RoomSession.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
            // Parses what the owner receives for 1041 as a TransData notice.
            TransDataInfResponse notice = new TransDataInfResponse(owner.next(1041));
            assertEquals(IMManager.TRANS_VIP_APPLY, notice.transDataResponse.dataId);
            // The data field carries the applicant's id as a decimal string.
            assertEquals(String.valueOf(me.getId()), notice.transDataResponse.data);

            screen.findViewById(R.id.applyVip).performClick();
            RoomSession.idleUntil(() -> tooFast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * The application from the room's stock tab: a VIP stock offers the application (its IM notice reaches the
     * owner); within 12 hours a second VIP stock tap offers it no more (the client's limit).
     */
    @Test
    public void aVipStockOffersTheApplicationOnceIn12Hours() throws Exception {
        try (ImMember owner = new ImMember(RoomSession.ROOM, staffId(RoomSession.OWNER), "王老师", (byte) 200)) {
            UserBean me = RoomSession.newUser("members-vip-stock", "看股人");
            RoomSession.openRoom(RoomSession.ROOM);
            StockFragment tab = RoomSession.roomTab(Constant.STOCKPOSITION, StockFragment.class);
            final ExpandableListView pool = ((PullToRefreshExpandableListView) tab.getView()
                    .findViewById(R.id.stockPtrExListView)).getRefreshableView();
            // The wait lasts until the pool has groups and stock 600519 appears in group 0.
            RoomSession.idleUntil(() -> pool.getExpandableListAdapter().getGroupCount() > 0 && vipStock(pool) >= 0);

            tapStock(pool, vipStock(pool));
            Dialog offer = ShadowDialog.getLatestDialog();
            // Accepting the offered dialog sends the application.
            offer.findViewById(R.id.custom_dialog_positive).performClick();
            // the notice goes out when the reply reaches the main looper
            final byte[][] got = new byte[1][];
            // The array is a holder the lambda can assign. Once it is filled, the short-circuit
            // stops further polls, each of which waits 100 ms for 1041.
            RoomSession.idleUntil(() -> got[0] != null || (got[0] = owner.poll(1041, 100)) != null);
            TransDataInfResponse notice = new TransDataInfResponse(got[0]);
            assertEquals(IMManager.TRANS_VIP_APPLY, notice.transDataResponse.dataId);
            assertEquals(String.valueOf(me.getId()), notice.transDataResponse.data);

            tapStock(pool, vipStock(pool));
            // The same dialog object, no longer showing, means this tap created no new offer.
            assertSame(offer, ShadowDialog.getLatestDialog());
            assertFalse(offer.isShowing());
        }
    }

    /**
     * Searches only group 0 and returns -1 when 600519 is absent, which keeps the wait above
     * going.
     */
    private static int vipStock(ExpandableListView pool) {
        for (int i = 0; i < pool.getExpandableListAdapter().getChildrenCount(0); i++) {
            if ("600519".equals(((StockBean) pool.getExpandableListAdapter().getChild(0, i)).getCode())) {
                return i;
            }
        }
        return -1;
    }

    private static void tapStock(ExpandableListView pool, int row) {
        // Packs (group 0, row) into the list's flat position and clicks it with no view, using row
        // as the item id.
        pool.performItemClick(null, pool.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), row);
    }

    /** Members grouped staff first, the new-message switch kept per room, and the share. */
    @Test
    public void membersAreGroupedStaffFirstAndTheRoomSwitchIsKeptPerRoom() throws Exception {
        // Three members with different byte levels join. All are closed when the try ends.
        try (ImMember owner = new ImMember(RoomSession.ROOM, staffId(RoomSession.OWNER), "房主", (byte) 200);
             ImMember service = new ImMember(RoomSession.ROOM, staffId(RoomSession.SERVICE), "客服", (byte) 30);
             ImMember customer = new ImMember(RoomSession.ROOM, 900001, "客户乙", (byte) 10)) {
            RoomSession.newUser("members-list", "客户甲");
            RoomSession.openRoom(RoomSession.ROOM);
            final SettingActivity screen = RoomSession.roomSettings();
            final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.setting_memExpandableListView);
            final ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // The wait lasts until there are two groups and the second holds both customers: this
            // user and the IM member.
            RoomSession.idleUntil(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(1) == 2);

            // Group 0 is the staff group, listed owner first and then service.
            assertEquals("\u7ba1\u7406\u4eba\u5458", adapter.getGroup(0));
            assertEquals("房主", ((ContactsBean) adapter.getChild(0, 0)).getNickName());
            assertEquals("客服", ((ContactsBean) adapter.getChild(0, 1)).getNickName());
            // The set ignores the order within group 1, which is not asserted.
            Set<String> others = new HashSet<>();
            others.add(((ContactsBean) adapter.getChild(1, 0)).getNickName());
            others.add(((ContactsBean) adapter.getChild(1, 1)).getNickName());
            assertEquals(new HashSet<>(java.util.Arrays.asList("客户甲", "客户乙")), others);

            SwitchButton notify = (SwitchButton) screen.findViewById(R.id.newMsgNotifySwitch);
            // The current value for room 1 is read, then flipped through the switch.
            boolean before = MessageNotifyUtil.getNotifySetting(screen, String.valueOf(RoomSession.ROOM));
            notify.setChecked(!before);
            assertEquals(!before, MessageNotifyUtil.getNotifySetting(screen, String.valueOf(RoomSession.ROOM)));
            // Room "2" must still read the value room 1 had before the flip.
            assertEquals(before, MessageNotifyUtil.getNotifySetting(screen, "2"));

            // The share panel of the social stand-in answers that no platform can be reached.
            screen.findViewById(R.id.setting_head_share).performClick();
            // The share fails with a toast, and the screen neither finishes nor starts another
            // activity.
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
