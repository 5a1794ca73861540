package com.prilavia.jinxin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LogoutEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private final List<LogoutEvent> logouts = new ArrayList<LogoutEvent>();
    private Activity activity;

    public void onEvent(LogoutEvent event) {
        logouts.add(event);
    }

    @Before
    public void logIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserBean user = new UserBean();
        user.setId(1234);
        user.setName("trader");
        UserCacheImp.instance().setUserBean(user);
        StudioBean room = new StudioBean();
        room.setId(7);
        StudioCacheImp.instance().setStudioBean(room, activity);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        UserCacheImp.instance().clear();
        StudioCacheImp.instance().clearStudio();
    }

    private void answer(int buttonId) {
        ExitDialog.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmingLogsOutSoTheAppIsAVisitorAgain() {
        answer(R.id.custom_dialog_positive);

        assertNull(UserCacheImp.instance().getUserBean());
        assertEquals(-1, UserCacheImp.instance().getUserId());
        assertEquals("", JinXinApplication.getSharedPreferences().getString("user", null));
        assertNull(StudioCacheImp.instance().getStudioBean());
        assertEquals(1, logouts.size());
    }

    @Test
    public void cancellingKeepsTheUserLoggedIn() {
        answer(R.id.custom_dialog_negative);

        assertNotNull(UserCacheImp.instance().getUserBean());
        assertEquals(1234, UserCacheImp.instance().getUserId());
        assertEquals(0, logouts.size());
    }
}
