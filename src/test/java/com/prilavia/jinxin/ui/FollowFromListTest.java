/*
 * Builds FinanceStudioActivity2 on the stub server and waits until its list holds every room in
 * the store. Optionally, a seed account is first placed in the user cache. Each test then clicks
 * the heart of the first row not yet followed, through a row view freshly made by the adapter. It
 * checks the server's follower set and the local AttStudioProvider table, or the started log-in
 * screen for a visitor.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.provider.AttStudioProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * The heart of a finance studio row follows the room on the server and in the local followed
 * list; a visitor is sent to log in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFromListTest {

    /** The screen as the given account (null: a visitor) sees it once the list is in. */
    private static FinanceStudioActivity2 listShown(String account) throws Exception {
        // Resets the server state on each call, so every test starts from the seed rooms and
        // followers.
        HallAScreens.serverAndService();
        if (account != null) {
            // Only fills the user cache; logIn sends no request.
            HallAScreens.logIn(account);
        }
        FinanceStudioActivity2 screen = Robolectric.buildActivity(FinanceStudioActivity2.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.financeListView);
        final int rooms = Store.get().rooms().size();
        // Waiting for the full list makes list positions cover every room in the store.
        HallAScreens.await("the finance studios", () -> list.getCount() == rooms);
        return screen;
    }

    private static int firstNotFollowed(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            // A followed room holds the text "true"; anything else, null included, counts as not
            // followed. Calling equals on the literal keeps null from throwing.
            if (!"true".equals(((StudioBean) list.getItemAtPosition(i)).getIsatten())) {
                return i;
            }
        }
        // Throwing instead of returning -1 gives a clear failure when the seed has every room
        // followed.
        throw new AssertionError("every room is followed already");
    }

    @Test
    public void aUserFollowsTheRoomOnTheServerAndInTheLocalList() throws Exception {
        final FinanceStudioActivity2 screen = listShown("13800000002");
        final Store.User user = Store.get().userByAccount("13800000002");
        ListView list = (ListView) screen.findViewById(R.id.financeListView);
        ListAdapter adapter = list.getAdapter();
        int position = firstNotFollowed(list);
        final StudioBean room = (StudioBean) list.getItemAtPosition(position);
        // getView with a null convertView builds a fresh row bound to this position, so the click
        // reaches that row's listener whether or not the ListView has laid it out.
        adapter.getView(position, null, list).findViewById(R.id.item_finance_add).performClick();

        // The server's follower set and the local row are checked separately, each with its own
        // wait.
        HallAScreens.await("the server's follow", () -> Store.get().room(room.getId()).followers.contains(user.id));
        HallAScreens.await("the local row", () -> {
            Cursor c = screen.getContentResolver().query(AttStudioProvider.CONTENT_URI, null,
                    "_userId=? AND _roomId=?", new String[] { String.valueOf(user.id), String.valueOf(room.getId()) },
                    null);
            try {
                return c != null && c.getCount() == 1;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        });
        // The bean shown in the list is expected to be updated in place after the follow.
        assertEquals("true", room.getIsatten());
    }

    @Test
    public void aVisitorIsSentToLogIn() throws Exception {
        FinanceStudioActivity2 screen = listShown(null);
        ListView list = (ListView) screen.findViewById(R.id.financeListView);
        int position = firstNotFollowed(list);
        // The follower count taken before the click, to show afterwards that a visitor's tap
        // changed nothing on the server.
        int followers = Store.get().room(((StudioBean) list.getItemAtPosition(position)).getId()).followers.size();
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_finance_add).performClick();

        // Read right after the click with no wait, so the log-in screen must be started
        // synchronously.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(followers, Store.get().room(((StudioBean) list.getItemAtPosition(position)).getId()).followers.size());
    }
}
