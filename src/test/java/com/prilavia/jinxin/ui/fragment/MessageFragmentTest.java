package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ChatMessageBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.RoomSession;
import com.prilavia.jinxin.ui.OpenAccountApplicationActivity;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J33: the room's message tab. StudioFragment (which hosts it in the room) is not in the build yet,
 * so the fragment sits in a small host implementing IGetRoomId, as the room screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    public static class Host extends AppCompatActivity implements IGetRoomId {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.messageListView + 1);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(frame.getId(), MessageFragment.newInstance()).commitNow();
        }

        @Override
        public int getRoomId() {
            return StudioCacheImp.instance().getRoomId();
        }
    }

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    private static ListView open(final int rows) throws Exception {
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        final ListView list = (ListView) host.findViewById(R.id.messageListView);
        RoomSession.idleUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static Intent click(ListView list, int position) {
        list.performItemClick(null, position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void staffRowsOpenPublicChatAndTheAccountApplications() throws Exception {
        RoomSession.newUser("members-msg-applicant", "开户人");
        RoomSession.enter(RoomSession.ROOM);
        RoomSession.applyForAccount("张三", "13912345678");
        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        RoomSession.enter(RoomSession.ROOM);
        // what StudioActivity does with the applications it fetches on entering (apiId 23)
        OpenAccountApplicationBean page = (OpenAccountApplicationBean) RoomSession.send(() -> RoomSession.helper()
                .getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(), UrlBuildUtil.getOpenAccountApplication2(
                        RoomSession.ROOM, UserCacheImp.instance().getUserId(), 10, 1, 0, UserPermissionCacheImp.instance()
                                .getUserPermission(RuntimeEnvironment.getApplication()).getServerToken()))).getData();
        DBManager.instance().handleOpenAccountApplicationResponse(RuntimeEnvironment.getApplication(), page,
                RoomSession.ROOM, UserCacheImp.instance().getUserId());

        ListView list = open(3);
        Intent chat = click(list, 0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2L, chat.getLongExtra("chatTarget", -1));
        assertEquals(OpenAccountApplicationActivity.class.getName(), click(list, 1).getComponent().getClassName());
    }

    @Test
    public void othersGetTheirPrivateChats() throws Exception {
        RoomSession.newUser("members-msg-customer", "客户");
        RoomSession.enter(RoomSession.ROOM);
        // a private chat with the customer service, as the IM handler stores it
        ChatMessageBean row = new ChatMessageBean();
        row.roomId = RoomSession.ROOM;
        row.userId = UserCacheImp.instance().getUserId();
        row.targetGid = 0;
        row.withUid = 777;
        row.message = "您好";
        row.messageTime = System.currentTimeMillis();
        row.unreadMsgCount = 1;
        ContentValues values = new ChatMessageBuilder().deconstruct(row);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ChatMessageProvider.CONTENT_URI, values);

        ListView list = open(1);
        Intent chat = click(list, 0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(777L, chat.getLongExtra("chatWithUid", -1));
        assertEquals(0L, chat.getLongExtra("chatTarget", -1));
    }
}
