/*
 * Robolectric test of the quit confirmation on the hall's settings tab. Before each test a service
 * user is logged in, the hall is opened and a room is put in the room cache. Each test then clicks
 * the quit row and presses one dialog button. It checks the user cache, the saved "user"
 * preference, the room cache, the LogoutEvents it collected from the default EventBus and the
 * tab's views.
 */
package com.prilavia.jinxin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.ui.AccountScreens;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallBScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Quitting from the launcher hall's settings tab: its quit row asks with ExitDialog; confirming makes the
 * app a visitor again and the tab offers 登录, which logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /**
     * Filled by onEvent, and each test reads its size to count logouts. JUnit makes a new test
     * instance for each test method, so the list always starts empty.
     */
    private final List<LogoutEvent> logouts = new ArrayList<LogoutEvent>();
    private HallActivity hall;

    /**
     * EventBus calls this through its onEvent naming convention. That happens only between the
     * register call at the end of logIn and the unregister call in unregister.
     */
    public void onEvent(LogoutEvent event) {
        logouts.add(event);
    }

    @Before
    public void logIn() throws Exception {
        HallBScreens.serverAndService();
        AccountScreens.loggedIn("13800000003", "service03");
        hall = HallBScreens.hall(HallActivity.class, 3);
        StudioBean room = new StudioBean();
        room.setId(7);
        // A room with id 7 is cached so the confirming test can show that logging out clears it:
        // getStudioBean is null afterwards.
        StudioCacheImp.instance().setStudioBean(room, hall);
        // Registering only after the setup keeps any events posted while logging in and opening
        // the hall out of logouts. The counts then reflect the dialog clicks alone.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering stops later posts from reaching this finished instance. The caches are
        // then cleared so the next test starts without this test's user or room.
        EventBus.getDefault().unregister(this);
        UserCacheImp.instance().clear();
        StudioCacheImp.instance().clearStudio();
    }

    private void answer(int buttonId) {
        AccountScreens.click(hall, R.id.setting_quit);
        // Robolectric's record of the latest shown dialog supplies the dialog, so the click must
        // open it before this line runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        // Either button must dismiss the dialog, and the calling test fails if it stays open.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmingLogsOutSoTheTabOffersLogInAgain() throws Exception {
        answer(R.id.custom_dialog_positive);

        assertNull(UserCacheImp.instance().getUserBean());
        assertEquals(-1, UserCacheImp.instance().getUserId());
        // Logging out leaves the "user" preference as an empty string rather than removing it. A
        // removed key would give the null default and fail this check.
        assertEquals("", JinXinApplication.getSharedPreferences().getString("user", null));
        assertNull(StudioCacheImp.instance().getStudioBean());
        // Exactly one event is expected, so a second LogoutEvent posted during the logout would
        // also fail the test.
        assertEquals(1, logouts.size());
        assertEquals(hall.getString(R.string.hall_b_unlogin), AccountScreens.text(hall, R.id.setting_userName));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.setting_login).getVisibility());

        // The same phone and password as in logIn are used on the login screen the tab now leads
        // to. This proves that quitting left the account able to log in again.
        AccountScreens.logIn(AccountScreens.loginScreen(hall), "13800000003", "service03");
        assertEquals("客服小张", UserCacheImp.instance().getUserBean().getName());
    }

    @Test
    public void cancellingKeepsTheUserLoggedIn() {
        answer(R.id.custom_dialog_negative);

        assertNotNull(UserCacheImp.instance().getUserBean());
        assertEquals("客服小张", AccountScreens.text(hall, R.id.setting_userName));
        assertEquals(0, logouts.size());
    }
}
