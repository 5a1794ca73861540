/*
 * Drives LoginActivity through the AccountScreens helpers against the stub server's Store. It
 * covers a good log-in, empty and wrong passwords, an account whose profile is unfinished, and the
 * two third-party buttons. After each run the tests check what was cached: UserCacheImp's user,
 * the "user" entry in the app's shared preferences, the account in user_base_info, and the
 * userInfo.bat file. AccountScreens.setUp and tearDown run around each test.
 */
package com.prilavia.jinxin.ui;

import static com.prilavia.jinxin.ui.AccountScreens.click;
import static com.prilavia.jinxin.ui.AccountScreens.started;
import static com.prilavia.jinxin.ui.AccountScreens.toast;
import static com.prilavia.jinxin.ui.AccountScreens.type;
import static com.prilavia.jinxin.ui.AccountScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.Store;

/**
 * Logging in from LoginActivity, opened with the 登录 button of the launcher hall's
 * settings tab, with phone and password, or with WeChat/QQ through Loginer and the social SDK's
 * stand-in (which has no platform to reach, so it answers every sign-in with an error).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AccountScreens.setUp();
	}

	@After
	public void tearDown() {
		AccountScreens.tearDown();
	}

	/** The launcher's hall on its settings tab, as a visitor: 登录 opens LoginActivity. */
	private static LoginActivity fromSettingsTab() throws Exception {
		// Index 3 selects the hall's settings tab.
		return AccountScreens.loginScreen(HallBScreens.hall(HallActivity.class, 3));
	}

	/**
	 * Reads one of the test application's private preferences files by name.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void phoneAndPasswordLogInCacheTheUserSendThePushIdAndGoToTheHall() throws Exception {
		// A stored push client id, which the log-in must send to the server, as the last wait
		// checks.
		prefs("client_id_info").edit().putString("cid", "push-cid-1").commit();
		final Store.User lecturer = Store.get().userByAccount("13800000002");
		LoginActivity login = fromSettingsTab();

		AccountScreens.logIn(login, "13800000002", "lecturer02");

		assertTrue(login.isFinishing());
		assertEquals("登录成功", toast());
		UserBean user = UserCacheImp.instance().getUserBean();
		assertEquals(lecturer.id, user.getId());
		assertEquals("李分析师", user.getName());
		assertTrue(JinXinApplication.getSharedPreferences().getString("user", "").contains("李分析师"));
		assertEquals("13800000002", prefs("user_base_info").getString("account", null));
		// Only the account is remembered, and no password is kept in user_base_info.
		assertNull(prefs("user_base_info").getString("password", null));
		// the cached user is in the app's own files, not on the shared storage
		assertTrue(new File(login.getFilesDir(), "jinxin/userInfo.bat").isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jinxin/userInfo.bat").exists());
		// The push id reaches the server after the log-in returns, so it is polled for.
		waitUntil("push client id on the server", () -> "push-cid-1".equals(lecturer.clientId));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsToldAndNothingIsCached() throws Exception {
		LoginActivity login = fromSettingsTab();

		type(login, R.id.accountEt, "13800000002");
		click(login, R.id.mainRightTv);
		assertEquals("密码不得为空", toast());
		// An empty password is caught on the screen, and focus moves to that field.
		assertTrue(login.findViewById(R.id.passwordEt).hasFocus());

		type(login, R.id.passwordEt, "not-his-password");
		click(login, R.id.mainRightTv);
		// A wrong password needs the server's answer, so the toast is awaited.
		waitUntil("the reply", () -> "登录失败".equals(toast()));
		assertFalse(login.isFinishing());
		// No activity was started, and none of the caches below were written.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(UserCacheImp.instance().getUserBean());
		assertEquals("", JinXinApplication.getSharedPreferences().getString("user", ""));
		assertNull(prefs("user_base_info").getString("account", null));
	}

	@Test
	public void unfinishedProfileOpensUserInfoInsteadOfTheHall() throws Exception {
		String phone = AccountScreens.newPhone();
		// Registers with null profile fields, which leaves the account's profile unfinished.
		AccountScreens.register(phone, "pw-102006", null, null, null);
		LoginActivity login = fromSettingsTab();

		type(login, R.id.accountEt, phone);
		type(login, R.id.passwordEt, "pw-102006");
		click(login, R.id.mainRightTv);

		started(UserInfoActivity.class);
		assertEquals(login.getString(R.string.pleaseFinishYourInfo), toast());
		assertFalse(login.isFinishing());
		// UserInfoActivity opens while LoginActivity stays open, and the user is not cached.
		assertNull(UserCacheImp.instance().getUserBean());
	}

	@Test
	public void weChatLogInEndsOnTheSdkErrorWithNothingCached() throws Exception {
		LoginActivity login = fromSettingsTab();

		click(login, R.id.wxLoginBtn);

		// The latest dialog is closed again once the error has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(toast(), toast().startsWith("登录失败"));
		assertFalse(login.isFinishing());
		assertNull(UserCacheImp.instance().getUserBean());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void thirdPartyAuthorizationErrorIsToldAndNothingIsCached() throws Exception {
		LoginActivity login = fromSettingsTab();

		click(login, R.id.thirdBtn);

		// The error from thirdBtn is reported as an authorization failure, so its toast differs
		// from the log-in failure.
		assertTrue(toast(), toast().startsWith("授权失败"));
		assertFalse(login.isFinishing());
		assertNull(UserCacheImp.instance().getUserBean());
	}
}
