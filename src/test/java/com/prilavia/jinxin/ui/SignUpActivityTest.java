/*
 * One Robolectric test that walks sign-up from LoginActivity through the AccountScreens helpers. A
 * fresh phone asks for an SMS code, and the countdown hides resend for its full length and then
 * shows it. The test resends, types the newest code from Store and fills in avatar, nickname,
 * region and password. It then checks the Store record, the cached UserBean, the uploaded avatar
 * bytes, the login toast, and that the last screen finishes.
 */
package com.prilavia.jinxin.ui;

import static com.prilavia.jinxin.ui.AccountScreens.click;
import static com.prilavia.jinxin.ui.AccountScreens.open;
import static com.prilavia.jinxin.ui.AccountScreens.openStarted;
import static com.prilavia.jinxin.ui.AccountScreens.text;
import static com.prilavia.jinxin.ui.AccountScreens.toast;
import static com.prilavia.jinxin.ui.AccountScreens.type;
import static com.prilavia.jinxin.ui.AccountScreens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.Store;

/**
 * Signing up from LoginActivity: CellphoneActivity asks an SMS code, SmsCodeActivity counts
 * down, resends and checks it, SignUpActivity takes avatar, nickname, region and password; the
 * new user is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@Before
	public void setUp() throws Exception {
		// Shared server and account setup is owned by AccountScreens, and tearDown undoes it.
		AccountScreens.setUp();
	}

	@After
	public void tearDown() {
		AccountScreens.tearDown();
	}

	@Test
	public void newPhoneSignsUpWithSmsCodeAndIsLoggedIn() throws Exception {
		final String phone = AccountScreens.newPhone();
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.signUpTv);

		CellphoneActivity cellphone = openStarted(CellphoneActivity.class);
		type(cellphone, R.id.cellphoneEt, phone);
		click(cellphone, R.id.signupBtn);

		SmsCodeActivity sms = openStarted(SmsCodeActivity.class);
		assertTrue(text(sms, R.id.smsCodeHintTv).contains(phone));
		// After 30 s of looper time, the timer text must still read one of two adjacent counts,
		// and resend stays hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(text(sms, R.id.resendTimerBtn), text(sms, R.id.resendTimerBtn).matches("(90|89)秒后可重新获取验证码"));
		assertEquals(View.GONE, sms.findViewById(R.id.resendBtn).getVisibility());
		// A further 91 s of looper time runs past the countdown, so the resend button shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals(View.VISIBLE, sms.findViewById(R.id.resendBtn).getVisibility());
		click(sms, R.id.resendBtn);
		waitUntil("a second code", () -> "发送成功".equals(toast()));
		// A successful resend hides the button again and restarts the timer.
		assertEquals(View.GONE, sms.findViewById(R.id.resendBtn).getVisibility());
		assertEquals(View.VISIBLE, sms.findViewById(R.id.resendTimerBtn).getVisibility());
		// Store's last code for this phone is the one from the resend.
		type(sms, R.id.smsCodeEt, Store.get().lastSmsCode(phone));
		click(sms, R.id.nextStepBtn);

		SignUpActivity signUp = openStarted(SignUpActivity.class);
		File avatar = AccountScreens.pickAvatar(signUp, R.id.signUpHeadLayout);
		AccountScreens.typeIn(signUp, R.id.signUpNickNameLayout, "新股民");
		AccountScreens.pickRegion(signUp, R.id.signUpLocateLayout, "浙江省", "宁波市");
		AccountScreens.typeIn(signUp, R.id.signUpPasswordLayout, "pw-new-1");
		AccountScreens.typeIn(signUp, R.id.signUpPasswordAssureLayout, "pw-new-1");
		assertEquals("新股民", text(signUp, R.id.signUpNickName));
		// The region is picked by name and shown as the two names joined by a space.
		assertEquals("浙江省 宁波市", text(signUp, R.id.signUpLocate));
		click(signUp, R.id.signUpFinish);

		// The wait lasts until the login after sign-up has cached the user.
		waitUntil("the new user logged in", () -> UserCacheImp.instance().getUserBean() != null);
		Store.User created = Store.get().userByAccount(phone);
		UserBean user = UserCacheImp.instance().getUserBean();
		assertEquals(created.id, user.getId());
		assertEquals("新股民", created.name);
		// Store records the picked region as these codes.
		assertEquals("330000", created.province);
		assertEquals("330200", created.city);
		// Store keeps only the password's md5, so the comparison uses Store.md5.
		assertEquals(Store.md5("pw-new-1"), created.pwdMd5);
		assertNotNull(user.getFace_url());
		assertEquals(created.faceUrl, user.getFace_url());
		// The avatar fetched from the user's face URL must equal the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), AccountScreens.get(user.getFace_url()));
		assertEquals("登录成功", toast());
		assertTrue(signUp.isFinishing());
	}
}
