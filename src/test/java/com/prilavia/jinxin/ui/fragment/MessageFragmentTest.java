/*
 * Drives a room's message tab end to end. Each test starts the RoomSession servers and leaves the
 * room afterwards. An applicant files a VIP application, then staff log in and open the same room.
 * messageTab finds the tab's list and waits for its row count, click taps a row and reads the
 * activity that tap started, and column reads one field from a row's cursor.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.VIPApplyActivity;
import com.prilavia.jinxin.ui.RoomSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The room's message tab, reached as a user reaches it: launcher → room (StudioActivity, which
 * fetches the staff's applications and stores the IM chats) → the message tab of StudioFragment.
 * Other roles: MessageFragmentCustomerTest (one room entry per test JVM: a second entry into the IM
 * room in the same JVM gets no packets dispatched).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @After
    public void leave() {
        RoomSession.leaveRoom();
    }

    private static ListView messageTab(final int rows) throws Exception {
        MessageFragment tab = RoomSession.roomTab(Constant.MESSAGEPOSITION, MessageFragment.class);
        final ListView list = (ListView) tab.getView().findViewById(R.id.messageListView);
        // The asserts below read the list only once it holds exactly this many rows, so they never
        // see a half-filled adapter.
        RoomSession.idleUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static Intent click(ListView list, int position) {
        // The view passed is null and the id is 0, so only the position decides which row's click
        // handler runs.
        list.performItemClick(null, position, 0);
        // getNextStartedActivity takes the next recorded intent off the application's shadow, so
        // consecutive clicks each read their own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Staff see the public chat, account-application and VIP-application rows; the VIP row opens the applications. */
    @Test
    public void staffRowsOpenPublicChatAndTheVipApplications() throws Exception {
        RoomSession.newUser("members-msg-applicant", "想当VIP");
        RoomSession.enter(RoomSession.ROOM);
        // The application has to exist before the staff account opens the room, because the
        // staff's room entry is what fetches it into the VIP row.
        RoomSession.applyForVip("0");
        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        RoomSession.openRoom(RoomSession.ROOM);

        final ListView list = messageTab(3);
        // the VIP row holds the fetched application once StudioActivity has stored it
        RoomSession.idleUntil(() -> column(list, 2, "_vipId") > 0);
        Intent chat = click(list, 0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Row 0 opens the public chat, whose chatTarget extra is 2. The default of -1 makes a
        // missing extra fail the check.
        assertEquals(2L, chat.getLongExtra("chatTarget", -1));
        assertEquals(VIPApplyActivity.class.getName(), click(list, 2).getComponent().getClassName());
    }

    private static long column(ListView list, int position, String name) {
        Cursor row = (Cursor) list.getAdapter().getItem(position);
        // The adapter's items are cursors positioned at their row, so the column is read straight
        // from the returned item.
        return row.getLong(row.getColumnIndex(name));
    }
}
