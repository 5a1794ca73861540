package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.db.util.ContactsDBBuilder;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J28, J34, J35: the room header's settings screen (StudioActivity starts it with no extras once the
 * room is entered; StudioActivity is not in the build yet, so the test enters the room as it does
 * and starts SettingActivity itself).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    /** A member row (and its cache entry) as DBManager.insertContactsIntoDB keeps what the IM server lists. */
    static void member(long userId, String name, int authorize, int level) {
        Context context = RuntimeEnvironment.getApplication();
        ContactsBean bean = new ContactsBean();
        bean.userId = userId;
        bean.nickName = name;
        bean.headImg = "";
        bean.authorize = String.valueOf(authorize);
        bean.userlevel = String.valueOf(level);
        bean.setLoginUserId(com.prilavia.jinxin.cache.UserCacheImp.instance().getUserId());
        android.content.ContentValues values = new ContactsDBBuilder().deconstruct(bean);
        values.put("_roomId", com.prilavia.jinxin.cache.StudioCacheImp.instance().getRoomId());
        context.getContentResolver().insert(ContactsProvider.CONTENT_URI, values);
        ContactCacheImp.instance().set(String.valueOf(userId), bean);
    }

    static SettingActivity open() throws Exception {
        final SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RoomSession.idleUntil(() -> screen.getServiceHelper().isServiceBond());
        return screen;
    }

    @Test
    public void aSecondVipApplicationIsToldTooFast() throws Exception {
        RoomSession.newUser("members-vip", "申请人");
        RoomSession.enter(RoomSession.ROOM);
        SettingActivity screen = open();
        final String sent = screen.getString(R.string.applyVipSuccess);
        final String tooFast = screen.getString(R.string.requestTooFast);

        screen.findViewById(R.id.applyVip).performClick();
        RoomSession.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.applyVip).performClick();
        RoomSession.idleUntil(() -> tooFast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void membersAreGroupedStaffFirstAndTheRoomSwitchIsKeptPerRoom() throws Exception {
        UserBean user = RoomSession.newUser("members-list", "客户甲");
        RoomSession.enter(RoomSession.ROOM);
        member(user.getId(), "客户甲", 10, 2);
        member(900001, "游客乙", 5, 0);
        member(900002, "客服", 30, 0);
        member(900003, "房主", 200, 0);
        final SettingActivity screen = open();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.setting_memExpandableListView);
        RoomSession.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("\u7ba1\u7406\u4eba\u5458", adapter.getGroup(0));
        assertEquals("房主", ((ContactsBean) adapter.getChild(0, 0)).getNickName());
        assertEquals("客服", ((ContactsBean) adapter.getChild(0, 1)).getNickName());
        assertEquals("客户甲", ((ContactsBean) adapter.getChild(1, 0)).getNickName());
        assertEquals(2, adapter.getChildrenCount(1));

        SwitchButton notify = (SwitchButton) screen.findViewById(R.id.newMsgNotifySwitch);
        boolean before = MessageNotifyUtil.getNotifySetting(screen, String.valueOf(RoomSession.ROOM));
        notify.setChecked(!before);
        assertEquals(!before, MessageNotifyUtil.getNotifySetting(screen, String.valueOf(RoomSession.ROOM)));
        assertEquals(before, MessageNotifyUtil.getNotifySetting(screen, "2"));

        // J34: the share panel of the social stand-in answers that no platform can be reached.
        screen.findViewById(R.id.setting_head_share).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
