/*
 * Tests that a user who is not staff sees only private chats in the room's message tab. Two IM
 * members, the room's service account and its owner, first exchange a staff-group message, and
 * then the owner sends a private chat to a new customer. The tab is polled until it shows one row,
 * given time for any extra row, checked again, and clicked to check the ChatActivity intent.
 * server() starts RoomSession before the test and leave() leaves the room after it.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.ImMember;
import com.prilavia.jinxin.ui.RoomSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** The message tab for roles other than staff: launcher → room → the message tab of StudioFragment (see MessageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentCustomerTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @After
    public void leave() {
        RoomSession.leaveRoom();
    }

    /** Other roles get only their private chats, not the staff group's (targetGid 2); the row opens the chat with its member. */
    @Test
    public void othersGetTheirPrivateChats() throws Exception {
        UserBean me = RoomSession.newUser("members-msg-customer", "客户");
        RoomSession.openRoom(RoomSession.ROOM);
        long owner = Store.get().userByAccount(RoomSession.OWNER).id;
        // the owner talks in the staff group (MessageFragment's public chat); the customer service gets it
        try (ImMember staff = new ImMember(RoomSession.ROOM, Store.get().userByAccount(RoomSession.SERVICE).id, "客服", (byte) 30);
             ImMember boss = new ImMember(RoomSession.ROOM, owner, "王老师", (byte) 200)) {
            boss.chat(0, 2, "{\"c\":\"内部通知\"}");
            // Reading the service member's next 1026 message and checking targetGid 2 confirms the
            // group message was delivered before the customer's tab is read.
            assertEquals(2L, new TextChatInfResponse(staff.next(1026)).targetGid);
        }
        // then a private chat from the room owner, as ChatActivity sends one
        RoomSession.privateChatFrom(RoomSession.ROOM, owner, "王老师", 200, me.getId(), "{\"c\":\"您好\"}");

        MessageFragment tab = RoomSession.roomTab(Constant.MESSAGEPOSITION, MessageFragment.class);
        final ListView list = (ListView) tab.getView().findViewById(R.id.messageListView);
        // The first wait shows that the private row arrived, and the sleep and second wait check
        // that no staff-group row is added after it.
        RoomSession.idleUntil(() -> list.getAdapter().getCount() == 1);
        Thread.sleep(500);   // time for a staff-group row, stored before the private one, to show
        RoomSession.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The row click starts ChatActivity, and the intent is taken from the application's
        // shadow.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(owner, chat.getLongExtra("chatWithUid", -1));
        // A private chat carries chatTarget 0 and the peer in chatWithUid; both extras default to
        // -1 if missing.
        assertEquals(0L, chat.getLongExtra("chatTarget", -1));
    }
}
