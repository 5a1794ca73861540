package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.widget.SimpleViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.im.ImServer;

/**
 * The room's tabs (J21) in StudioActivity: StudioFragment's pager, its tab row and StudioCacheImp.currentFragment
 * move together, and the group chat keeps storing the room's chat while another tab is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RoomSession.start();
        ImServer.start(Constant.TCP_SERVER_PORT);
        MSGManager.appService = null;
        AppService service = Robolectric.setupService(AppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppService.class),
                new ComponentName(app, AppService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        IMManager.instance().quitRoom();
        ImServer.stop();
    }

    private int chatRows(String selection, String... args) {
        Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void tabsAndPagesMoveTogetherAndChatIsStoredOnAnyTab() throws Exception {
        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        StudioActivity studio = RoomSession.openRoom(RoomSession.ROOM);
        ViewGroup tabs = (ViewGroup) studio.findViewById(R.id.studio_tabs);
        SimpleViewPager pager = (SimpleViewPager) studio.findViewById(R.id.studioViewPager);
        assertEquals(Constant.GROUPPOSITION, pager.getCurrentItem());

        tabs.getChildAt(Constant.MESSAGEPOSITION).performClick();
        assertEquals(Constant.MESSAGEPOSITION, pager.getCurrentItem());
        assertEquals(Constant.MESSAGEPOSITION, StudioCacheImp.currentFragment);
        assertTrue(tabs.getChildAt(Constant.MESSAGEPOSITION).isSelected());
        assertFalse(tabs.getChildAt(Constant.GROUPPOSITION).isSelected());

        // a group message while the message tab is shown is still stored
        try (ImMember bob = new ImMember(RoomSession.ROOM, 900001, "bob", (byte) 10)) {
            bob.chat(0, 1, "{\"c\":\"on another tab\"}");
            RoomSession.idleUntil(() -> chatRows("_roomId = 1 AND _senderId = 900001 AND _targetGid = 1") == 1);
        }

        pager.setCurrentItem(Constant.VIEWPOINTPOSITION);   // as a swipe ends
        assertEquals(Constant.VIEWPOINTPOSITION, StudioCacheImp.currentFragment);
        assertTrue(tabs.getChildAt(Constant.VIEWPOINTPOSITION).isSelected());
        assertFalse(tabs.getChildAt(Constant.MESSAGEPOSITION).isSelected());
    }
}
