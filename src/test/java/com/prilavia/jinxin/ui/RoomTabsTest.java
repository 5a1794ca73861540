/*
 * Drives StudioActivity's tabs and its side menu after RoomSession.openRoom has entered room 1
 * over HTTP and IM. Before that, each test gets a fresh session from RoomSession.start;
 * afterwards, leaveRoom and a server stop clean up. SlowClearingContacts replaces the member-table
 * provider under the same authority, which delays deletes until an insert has happened. The first
 * test moves between tabs by clicks and by setting the pager directly, and feeds group chat and a
 * lecture through ImMember connections. The helpers count matching chat rows in ChatProvider and
 * lecture rows in the viewpoint list's adapter.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.bean.request.LectureSendRequest;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.ui.fragment.LeftMsgNotifyFragment;
import com.prilavia.jinxin.ui.fragment.RoomScreens;
import com.prilavia.jinxin.ui.fragment.ViewPointFragment;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.SimpleViewPager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Store;
import stubserver.im.ImServer;

/**
 * The room's tabs in StudioActivity: StudioFragment's pager, its tab row and StudioCacheImp.currentFragment
 * move together, the group chat keeps storing the room's chat while another tab is shown, and a lecture
 * published meanwhile shows once on the viewpoint tab. The side menu opens its panels.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RoomSession.start();
    }

    @After
    public void tearDown() {
        // Destroys any open room and waits for the IM socket thread before the server is stopped.
        RoomSession.leaveRoom();
        ImServer.stop();
    }

    private int chatRows(String selection, String... args) {
        // Same counting as in RoomLiveTest; the cursor is closed so repeated polling does not
        // leak.
        Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The member table on a busy device: clearing the room's old rows comes late, after a reply was stored (or 2 s). */
    public static class SlowClearingContacts extends ContactsProvider {
        /**
         * Counted down once, after the first bulkInsert, so only deletes made before any insert
         * wait.
         */
        private final CountDownLatch stored = new CountDownLatch(1);

        @Override
        public int bulkInsert(Uri uri, ContentValues[] values) {
            int n = super.bulkInsert(uri, values);
            stored.countDown();
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            try {
                // The await result is ignored: after 2 s the delete goes ahead even if nothing was
                // stored.
                stored.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then deletes anyway.
                Thread.currentThread().interrupt();
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Test
    public void tabsAndPagesMoveTogetherAndChatIsStoredOnAnyTab() throws Exception {
        // Registered under ContactsProvider's own authority, so the app's queries reach the slow
        // provider.
        Robolectric.setupContentProvider(SlowClearingContacts.class, ContactsProvider.CONTENT_URI.getAuthority());
        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        // The user's own row reaches the member list however late the old rows are cleared
        StudioActivity studio = RoomSession.openRoom(RoomSession.ROOM);
        ViewGroup tabs = (ViewGroup) studio.findViewById(R.id.studio_tabs);
        SimpleViewPager pager = (SimpleViewPager) studio.findViewById(R.id.studioViewPager);
        // The room opens on the group chat page.
        assertEquals(Constant.GROUPPOSITION, pager.getCurrentItem());

        tabs.getChildAt(Constant.MESSAGEPOSITION).performClick();
        // Clicking a tab moves the pager and StudioCacheImp.currentFragment at once; no idling
        // happens before these asserts.
        assertEquals(Constant.MESSAGEPOSITION, pager.getCurrentItem());
        assertEquals(Constant.MESSAGEPOSITION, StudioCacheImp.currentFragment);
        assertTrue(tabs.getChildAt(Constant.MESSAGEPOSITION).isSelected());
        assertFalse(tabs.getChildAt(Constant.GROUPPOSITION).isSelected());

        // a group message while the message tab is shown is still stored
        try (ImMember bob = new ImMember(RoomSession.ROOM, 900001, "bob", (byte) 10)) {
            bob.chat(0, 1, "{\"c\":\"on another tab\"}");
            // Sender 900001 in group 1: exactly one row must be stored although the message tab is
            // shown.
            RoomSession.idleUntil(() -> chatRows("_roomId = 1 AND _senderId = 900001 AND _targetGid = 1") == 1);
        }

        // Setting the pager directly must also update currentFragment and the tab selection.
        pager.setCurrentItem(Constant.VIEWPOINTPOSITION);   // as a swipe ends
        assertEquals(Constant.VIEWPOINTPOSITION, StudioCacheImp.currentFragment);
        assertTrue(tabs.getChildAt(Constant.VIEWPOINTPOSITION).isSelected());
        assertFalse(tabs.getChildAt(Constant.MESSAGEPOSITION).isSelected());

        // the lecturer publishes as ViewPointFragment does (chat/sendMsg, then the IM lecture); here it comes live (1021)
        final ViewPointFragment viewPoints = RoomSession.roomTab(Constant.VIEWPOINTPOSITION, ViewPointFragment.class);
        // A seed account from the stub's Store, whose id, name and serverToken are used below.
        Store.User lecturer = Store.get().userByAccount("13800000002");
        LectureBean lb = new LectureBean();
        lb.setC("live lecture");
        String lecture = new Gson().toJson(lb);
        // Stores the lecture over HTTP with the lecturer's id and token, as the tab's own request
        // would.
        RoomScreens.post(UrlBuildUtil.sendViewPointMsg(), UrlBuildUtil.sendViewPointMsg("1", lecture,
                String.valueOf(lecturer.id), "0", lecturer.serverToken));
        try (ImMember member = new ImMember(RoomSession.ROOM, lecturer.id, lecturer.name, (byte) 50)) {
            LectureSendRequest req = new LectureSendRequest();
            req.lecture = lecture;
            member.send(req);
            // The live frame alone must make exactly one matching row appear.
            RoomSession.idleUntil(() -> shown(viewPoints, "live lecture") == 1);
        }
        Thread.sleep(600);   // the tab refuses requests less than 500 ms apart
        viewPoints.onRefresh();
        // The wait ends when a duplicate appears or after 3 s, so idleUntil does not fail on
        // timeout; the assert after it then requires one row.
        final long settled = System.currentTimeMillis() + 3000;   // the newest page from the server, stored
        RoomSession.idleUntil(() -> shown(viewPoints, "live lecture") > 1 || System.currentTimeMillis() > settled);
        assertEquals(1, shown(viewPoints, "live lecture"));
    }

    /** Rows of the viewpoint tab's list whose lecture holds this text. */
    private static int shown(ViewPointFragment tab, String text) {
        ListView list = (ListView) tab.getView().findViewById(R.id.viewPointPtrListView);
        int n = 0;
        // The adapter's items are cursors positioned on each row; other item types are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Cursor && ((Cursor) row).getString(((Cursor) row).getColumnIndex("_lecture")).contains(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theSideMenuShowsTheUserTheViewedRoomAndTheNotices() throws Exception {
        UserBean me = RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        StudioActivity studio = RoomSession.openRoom(RoomSession.ROOM);
        studio.getActivitySlidingMenu().showMenu();
        assertEquals(me.getName(), ((TextView) studio.findViewById(R.id.left_menu_user_name)).getText().toString());
        final ListView viewed = (ListView) studio.findViewById(R.id.leftHistoryListView);
        // After entering one room, the history list holds one entry, which is checked to be room
        // 1.
        RoomSession.idleUntil(() -> viewed.getCount() == 1);
        assertEquals(RoomSession.ROOM, ((StudioBean) viewed.getItemAtPosition(0)).getId());
        studio.findViewById(R.id.left_menu_notifyBtn).performClick();
        // notices is called twice per poll, because the fragment may not exist until the click has
        // been processed.
        RoomSession.idleUntil(() -> notices(studio) != null && notices(studio).isVisible());
    }

    private static LeftMsgNotifyFragment notices(StudioActivity studio) {
        // Returns the first LeftMsgNotifyFragment attached to the activity, or null if none is
        // attached.
        for (android.support.v4.app.Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (f instanceof LeftMsgNotifyFragment) {
                return (LeftMsgNotifyFragment) f;
            }
        }
        return null;
    }
}
