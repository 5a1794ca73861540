/*
 * Edits the logged-in user's nickname, region and avatar in UserInfoActivity and follows each
 * change into UserCacheImp and into the stub server's Store record, waiting wherever the save is
 * asynchronous. The test registers itself on the default EventBus after AccountScreens.setUp and
 * unregisters before tearDown, so onEvent collects only the UpdateUserInfoEvents of one test, and
 * the final wait expects one event per edit.
 */
package com.prilavia.jinxin.ui;

import static com.prilavia.jinxin.ui.AccountScreens.open;
import static com.prilavia.jinxin.ui.AccountScreens.text;
import static com.prilavia.jinxin.ui.AccountScreens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.UpdateUserInfoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.Store;

/**
 * The logged-in user edits avatar, nickname and region in UserInfoActivity (opened from the
 * settings tab); each change goes into the cache and to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	/**
	 * Written by onEvent as EventBus delivers events and read by the last wait; it is never
	 * cleared, since every test builds a new instance.
	 */
	private final List<UpdateUserInfoEvent> updates = new ArrayList<UpdateUserInfoEvent>();

	/**
	 * greenrobot EventBus finds subscribers by the public onEvent method name, so this signature
	 * is what makes register(this) deliver the event.
	 */
	public void onEvent(UpdateUserInfoEvent event) {
		updates.add(event);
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

	@Test
	public void avatarNicknameAndRegionReachTheCacheAndTheServer() throws Exception {
		// a seed user of stubs/server/seed.json (region 330000 / 330100)
		AccountScreens.loggedIn("13800000004", "owner04");
		// This is the Store's live record, so the later waits see fields change as the server
		// handles each save.
		final Store.User onServer = Store.get().userByAccount("13800000004");
		final UserInfoActivity info = open(UserInfoActivity.class);
		assertEquals("赵老师", text(info, R.id.signUpNickName));
		// The region names are looked up from the stored codes after the screen opens, so the text
		// is polled rather than asserted.
		waitUntil("the region's names", () -> text(info, R.id.signUpLocate).equals("浙江省  杭州市"));

		AccountScreens.typeIn(info, R.id.signUpNickNameLayout, "新名字");
		assertEquals("新名字", text(info, R.id.signUpNickName));
		assertEquals("新名字", UserCacheImp.instance().getUserBean().getName());
		waitUntil("the nickname on the server", () -> "新名字".equals(onServer.name));

		AccountScreens.pickRegion(info, R.id.signUpLocateLayout, "广东省", "深圳市");
		assertEquals("广东省 深圳市", text(info, R.id.signUpLocate));
		assertEquals("440000", UserCacheImp.instance().getUserBean().getProvince());
		assertEquals("440300", UserCacheImp.instance().getUserBean().getCity());
		waitUntil("the region on the server", () -> "440300".equals(onServer.city));
		assertEquals("440000", onServer.province);

		// The old avatar URL is captured first; a changed URL is the signal that the upload was
		// saved.
		final String oldFace = onServer.faceUrl;
		File avatar = AccountScreens.pickAvatar(info, R.id.signUpHeadLayout);
		waitUntil("the avatar on the server", () -> !oldFace.equals(onServer.faceUrl));
		UserBean cached = UserCacheImp.instance().getUserBean();
		assertEquals(onServer.faceUrl, cached.getFace_url());
		// The cached URL is fetched back and compared byte for byte with the picked file, proving
		// the upload stored the same image.
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), AccountScreens.get(cached.getFace_url()));
		assertEquals("新名字", onServer.name);
		assertEquals("440300", onServer.city);
		// Three events are expected: one each for the nickname, region and avatar saves.
		waitUntil("every save answered", () -> updates.size() == 3);
		assertNotEquals("更改失败", AccountScreens.toast());
	}
}
