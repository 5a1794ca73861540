/*
 * Walks the recovery flow through the AccountScreens helpers. Each screen is opened from the
 * intent its predecessor started, fields are typed and buttons clicked. Waits run until the stub
 * server's answers show up as toasts or text. The Store supplies the SMS code it sent and is
 * checked at the end for the new password hash. A second test covers an unknown number, which
 * keeps the user on the first screen.
 */
package com.prilavia.jinxin.ui;

import static com.prilavia.jinxin.ui.AccountScreens.click;
import static com.prilavia.jinxin.ui.AccountScreens.open;
import static com.prilavia.jinxin.ui.AccountScreens.openStarted;
import static com.prilavia.jinxin.ui.AccountScreens.text;
import static com.prilavia.jinxin.ui.AccountScreens.toast;
import static com.prilavia.jinxin.ui.AccountScreens.type;
import static com.prilavia.jinxin.ui.AccountScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * Recovering a forgotten password: FindPassActivity (the log-in screen's link, from the
 * launcher hall's settings tab) finds the account, FindPwsSmsActivity sends and checks the SMS
 * code, ChangePwdActivity sets the new password and logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPassActivityTest {

	@Before
	public void setUp() throws Exception {
		// Shared fixture for every test; tearDown undoes it afterwards.
		AccountScreens.setUp();
	}

	@After
	public void tearDown() {
		AccountScreens.tearDown();
	}

	@Test
	public void smsCodeLetsTheUserSetANewPasswordAndLogsHimIn() throws Exception {
		String phone = AccountScreens.newPhone();
		AccountScreens.register(phone, "old-pw", "忘记密码的人", "110000", "110100");
		// The hall is opened on tab 3, from which the log-in screen is reached.
		LoginActivity login = AccountScreens.loginScreen(HallBScreens.hall(HallActivity.class, 3));
		click(login, R.id.getPassTv);
		FindPassActivity find = openStarted(FindPassActivity.class);
		type(find, R.id.findPassPhoneEv, phone);
		click(find, R.id.nextStepBtn);

		final FindPwsSmsActivity sms = openStarted(FindPwsSmsActivity.class);
		assertEquals(phone, text(sms, R.id.findPwdSmsPhoneTv));
		click(sms, R.id.findPwdSmsCodeSendlyout);
		// The success toast shows the server has answered the send request.
		waitUntil("the code sent", () -> "验证码获取成功".equals(toast()));
		// After a successful send, the countdown layout replaces the send label and the send
		// control is disabled.
		assertEquals(View.VISIBLE, sms.findViewById(R.id.findPwdSmsCodeSendVfLayout).getVisibility());
		assertEquals(View.GONE, sms.findViewById(R.id.findPwdSmsCodeSendTv).getVisibility());
		assertFalse(sms.findViewById(R.id.findPwdSmsCodeSendlyout).isEnabled());
		// Reads the code the server just generated for this phone, standing in for the SMS the
		// user would read.
		type(sms, R.id.findPwdSmsCodeEv, Store.get().lastSmsCode(phone));
		click(sms, R.id.findPwdSmsNextStepBtn);

		ChangePwdActivity change = openStarted(ChangePwdActivity.class);
		// The account field arrives prefilled with the phone carried through the earlier screens.
		assertEquals(phone, text(change, R.id.changePwdAccountEv));
		type(change, R.id.changePwdNewPwdEv, "new-pw-2");
		type(change, R.id.changePwdNewPwdConfirmEv, "new-pw-2");
		click(change, R.id.changePwdBtn);

		// The log-in after the change is asynchronous; the cached user appears only once it
		// completes.
		waitUntil("logged in with the new password", () -> UserCacheImp.instance().getUserBean() != null);
		UserBean user = UserCacheImp.instance().getUserBean();
		assertEquals(Store.get().userByAccount(phone).id, user.getId());
		assertEquals("忘记密码的人", user.getName());
		assertEquals("登录成功", toast());
		assertTrue(change.isFinishing());
		// The store keeps an MD5 of the password, so the new one is compared after hashing it the
		// same way.
		assertEquals(Store.md5("new-pw-2"), Store.get().userByAccount(phone).pwdMd5);
	}

	@Test
	public void unknownPhoneIsToldOnTheScreen() throws Exception {
		// The screen is opened directly, without the hall and log-in path, which is enough for the
		// lookup.
		final FindPassActivity find = open(FindPassActivity.class);
		type(find, R.id.findPassPhoneEv, "13599999999");
		click(find, R.id.nextStepBtn);

		// The warning text stays empty until the server's answer arrives.
		waitUntil("the warning", () -> !text(find, R.id.findPassWarnTv).isEmpty());
		assertEquals("该账号不存在", text(find, R.id.findPassWarnTv));
		assertFalse(find.isFinishing());
		// A failed lookup logs nobody in.
		assertNull(UserCacheImp.instance().getUserBean());
	}
}
