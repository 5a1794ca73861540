/*
 * Tests logging out through MySettingActivity's exit row and the ExitDialogFragment it shows.
 * Cancelling closes the dialog, keeps the cached user and posts no LogoutEvent; confirming clears
 * the cached user, sets the user id to -1, empties the user preference and posts exactly one
 * LogoutEvent. The test registers on EventBus between AccountScreens.setUp and tearDown so onEvent
 * counts only this test's logouts.
 */
package com.prilavia.jinxin.ui.fragment;

import static com.prilavia.jinxin.ui.AccountScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.ui.AccountScreens;
import com.prilavia.jinxin.ui.MySettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Logging out from MySettingActivity: its exit row asks with ExitDialogFragment; confirming clears what
 * logging in cached, so the app is a visitor again; cancelling keeps the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {

	private final List<LogoutEvent> logouts = new ArrayList<LogoutEvent>();

	public void onEvent(LogoutEvent event) {
		logouts.add(event);
	}

	@Before
	public void setUp() throws Exception {
		AccountScreens.setUp();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		AccountScreens.tearDown();
	}

	/**
	 * The dialog fragment is shown through a transaction, so the main looper is idled before the
	 * fragment is looked up by its class-name tag and its dialog checked.
	 */
	private static Dialog askToExit(MySettingActivity settings) {
		AccountScreens.click(settings, R.id.my_setting_exit);
		shadowOf(Looper.getMainLooper()).idle();
		ExitDialogFragment exit = (ExitDialogFragment) settings.getFragmentManager()
				.findFragmentByTag(ExitDialogFragment.class.getName());
		assertTrue(exit.getDialog().isShowing());
		return exit.getDialog();
	}

	@Test
	public void confirmingLogsOutAndCancellingDoesNot() throws Exception {
		AccountScreens.loggedIn("13800000003", "service03");
		MySettingActivity settings = AccountScreens.open(MySettingActivity.class);

		Dialog asked = askToExit(settings);
		asked.findViewById(R.id.exit_cancle).performClick();
		// Idling lets the dismissal and the toast run before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(asked.isShowing());
		assertEquals("您点击了取消", toast());
		assertEquals("客服小张", UserCacheImp.instance().getUserBean().getName());
		assertEquals(0, logouts.size());

		// The dialog is asked for again after the cancel, so this also checks that the exit row
		// reopens it.
		asked = askToExit(settings);
		asked.findViewById(R.id.exit_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(asked.isShowing());
		assertEquals("您点击了确定", toast());
		assertNull(UserCacheImp.instance().getUserBean());
		assertEquals(-1, UserCacheImp.instance().getUserId());
		// Logout leaves the user preference as an empty string rather than removing it, so the
		// null default is not returned.
		assertEquals("", JinXinApplication.getSharedPreferences().getString("user", null));
		assertEquals(1, logouts.size());
	}
}
