/*
 * These are shared helpers for the account-screen tests, not tests themselves. setUp must run at
 * the start of each test and tearDown at its end. Screens are opened with open, which waits until
 * they have bound IMService. The helpers follow the screens' startActivity and
 * startActivityForResult calls through the intents the shadows recorded, and return results with
 * handBack. All waiting goes through waitUntil and runFor, which move the main looper forward in
 * bounded steps. The direct-call section registers and logs in users over HttpURLConnection, so a
 * test can set up state without driving the screens.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.SignUpBean;
import com.prilavia.jinxin.bean.SmsCodeBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.service.IMService;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import stubserver.HttpStub;
import stubserver.Store;

/**
 * Drives the account screens under Robolectric as a user does (types, clicks, reads), against the
 * HTTP replacement: every screen binds the real IMService, replies come back on the main looper.
 */
public final class AccountScreens {

	public interface Check {
		/**
		 * The check may throw, so lambdas can call code that throws checked exceptions.
		 */
		boolean ok() throws Exception;
	}

	private AccountScreens() {
	}

	/** Starts the HTTP replacement, lets screens bind IMService, and starts as a visitor. */
	public static void setUp() throws Exception {
		// The HTTP server starts before any screen can send a request. Every later bind to
		// IMService gets this one service's binder.
		HttpStub.start();
		IMService service = Robolectric.setupService(IMService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), IMService.class),
				service.onBind(new Intent()));
		// The cache is cleared last, so every test begins with no logged-in user.
		UserCacheImp.instance().clear();
	}

	public static void tearDown() {
		UserCacheImp.instance().clear();
	}

	/**
	 * Runs the main looper until check holds (Volley: 6 s timeout, one retry), failing after 30 s
	 * of wall-clock time.
	 */
	public static void waitUntil(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 30000L;
		while (true) {
			// The looper runs first, so a condition met by already queued work passes without a
			// sleep.
			runFor(20);
			if (check.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Sleeping in wall time lets the network threads make progress between rounds.
			Thread.sleep(20);
		}
	}

	/**
	 * idleFor(ms), bounded: while the choreographer runs free, each frame an endless animation
	 * (SpotsDialog's) asks for moves the clock on and is due at once, so idle()/idleFor() never
	 * return. Paused, frames come at the vsync interval, so this runs at most ms of them.
	 */
	public static void runFor(long ms) {
		// The previous paused state is restored in finally, so the caller's choreographer mode is
		// kept even if idling throws.
		boolean paused = ShadowChoreographer.isPaused();
		ShadowChoreographer.setPaused(true);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		} finally {
			ShadowChoreographer.setPaused(paused);
		}
	}

	/** Opens a screen and waits until it has bound IMService (message 12577). */
	public static <T extends GenericActivity> T open(Class<T> type, Intent intent) throws Exception {
		final T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup only starts the bind, and the screen is not ready until the helper reports the
		// service bound.
		waitUntil(type.getSimpleName() + " bound", () -> activity.getServiceHelper().isServiceBond());
		return activity;
	}

	public static <T extends GenericActivity> T open(Class<T> type) throws Exception {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next screen the app starts (waiting for it), checked to be of that type. */
	public static Intent started(Class<?> type) throws Exception {
		// A one-element array lets the lambda hand the intent out.
		final Intent[] next = new Intent[1];
		waitUntil(type.getSimpleName() + " started", () -> {
			// Reading the next started activity also removes it, so each call sees a newer start.
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		});
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the screen the app has just started. */
	public static <T extends GenericActivity> T openStarted(Class<T> type) throws Exception {
		// The screen is opened with the intent the app built, so its extras reach the screen.
		return open(type, started(type));
	}

	/** The hall's settings tab, as a visitor: 登录 opens LoginActivity. */
	public static LoginActivity loginScreen(HallActivity hall) throws Exception {
		((ViewGroup) hall.findViewById(R.id.hall_tabs)).getChildAt(3).performClick();
		// The tab switch must be processed before the login row exists to click.
		shadowOf(Looper.getMainLooper()).idle();
		click(hall, R.id.setting_login);
		return openStarted(LoginActivity.class);
	}

	/** Types account and password into LoginActivity and confirms; the app goes on to the hall. */
	public static void logIn(LoginActivity login, String account, String password) throws Exception {
		type(login, R.id.accountEt, account);
		type(login, R.id.passwordEt, password);
		click(login, R.id.mainRightTv);
		// This only waits for the hall's start. It does not open the hall.
		started(HallActivity.class);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		// performClick returns true only when a listener handled the click, so a view with no
		// listener fails here.
		assertTrue("nothing listens to the view", activity.findViewById(id).performClick());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		// The latest toast's text is returned, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands a screen's result to the screen that started it for that result. */
	public static void handBack(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
		ShadowActivity result = shadowOf(callee);
		// The callee must already have called finish; its result code and intent are what it set
		// before finishing.
		assertTrue(callee.isFinishing());
		// The original request intent identifies which pending request of the caller the result
		// answers.
		shadowOf(caller).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
	}

	/** Taps a row that asks TypeInActivity for a value, types it there and confirms. */
	public static void typeIn(Activity caller, int row, String value) throws Exception {
		click(caller, row);
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(TypeInActivity.class.getName(), request.intent.getComponent().getClassName());
		// The type-in screen is opened with the request's own intent, so the extras the caller
		// sent reach it.
		TypeInActivity typeIn = open(TypeInActivity.class, request.intent);
		type(typeIn, R.id.typeInEt, value);
		click(typeIn, R.id.mainRightTv);
		handBack(caller, request, typeIn);
	}

	/**
	 * Taps a row that opens ProvinceActivity, picks the province there, then the city in
	 * CityActivity; the region goes back to the caller. Returns what the caller got.
	 */
	public static Intent pickRegion(Activity caller, int row, String province, String city) throws Exception {
		click(caller, row);
		ShadowActivity.IntentForResult toProvince = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(ProvinceActivity.class.getName(), toProvince.intent.getComponent().getClassName());
		ProvinceActivity provinces = open(ProvinceActivity.class, toProvince.intent);
		tapRow(provinces, R.id.provinceListView, province);

		ShadowActivity.IntentForResult toCity = shadowOf(provinces).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), toCity.intent.getComponent().getClassName());
		CityActivity cities = open(CityActivity.class, toCity.intent);
		tapRow(cities, R.id.cityListView, city);

		// The city result must reach the province screen first, because the province screen sets
		// its own result only in reply.
		handBack(provinces, toCity, cities);
		// The province screen's result is read before handing it on, so the return value matches
		// what the caller received.
		Intent result = shadowOf(provinces).getResultIntent();
		handBack(caller, toProvince, provinces);
		return result;
	}

	/** Waits for the list to load from the area database and taps the row that shows name. */
	private static void tapRow(Activity activity, int listId, String name) throws Exception {
		final ListView list = (ListView) activity.findViewById(listId);
		// The adapter is set only after the area database load finishes.
		waitUntil("area list", () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes a new row, whose nameTv shows that position's name.
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.nameTv)).getText().toString())) {
				// performItemClick runs the list's item listener as a real tap would.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail(name + " is not in the list");
	}

	/**
	 * Taps the head row, picks "相册选择", and hands back a picture written where the screen asked
	 * (the crop's EXTRA_OUTPUT). Returns that file.
	 */
	public static File pickAvatar(Activity caller, int row) throws Exception {
		click(caller, row);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(choice);
		// Item 1 of the chooser is the album choice.
		shadowOf(choice).clickOnItem(1);
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// The screen names the file it will read in EXTRA_OUTPUT, so the picture is written to
		// that path.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File picture = new File(output.getPath());
		// A 16 by 16 solid-colour PNG is enough for the screen to decode.
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF1E88E5);
		try (OutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK comes with an empty intent, because the screen reads the picture from the file
		// it named.
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		return picture;
	}

	// ------------------------------------------------------------ direct calls, for set-up only

	private static int phones;

	/** A phone number no other test has registered in this run. */
	public static String newPhone() {
		// The first call gives 13500000001, an 11-digit number. After 9999 calls the suffix grows
		// to five digits.
		return "1350000" + String.format("%04d", ++phones);
	}

	/** Registers phone on the server as the sign-up screens do (name null: profile unfinished). */
	public static UserBean register(String phone, String password, String name, String province, String city)
			throws Exception {
		// The request only asks the server to send an SMS code for the phone. The code itself is
		// read back from Store below.
		SmsCodeBean sms = (SmsCodeBean) HttpParseJsonUtil.getInstance().parseJsonObject(10,
				new JSONObject(post(UrlBuildUtil.smsCode(phone), null)));
		SignUpBean checked = (SignUpBean) HttpParseJsonUtil.getInstance().parseStringObject(9,
				post(UrlBuildUtil.signUp(), UrlBuildUtil.signUp(1, phone, Store.get().lastSmsCode(phone), null,
						sms.getSmsCode())));
		assertEquals(0, checked.getRet());
		// The third call completes sign-up with the password and profile fields, and ret 0
		// confirms it was accepted.
		UserBean user = (UserBean) HttpParseJsonUtil.getInstance().parseStringObject(24,
				post(UrlBuildUtil.getUserInfo(), UrlBuildUtil.getUserInfo(phone, password, password,
						password.length(), name, null, "1", province, city, null)));
		assertEquals(0, user.getRet());
		return user;
	}

	/** Logs in as LoginActivity does on a ret 0 reply: the server's user goes into the cache. */
	public static UserBean loggedIn(String account, String password) throws Exception {
		UserBean user = (UserBean) HttpParseJsonUtil.getInstance().parseJsonObject(6,
				new JSONObject(post(UrlBuildUtil.login(account, password), null)));
		assertEquals(0, user.getRet());
		// The user is cached exactly as the login screen does, so screens opened next see this
		// user logged in.
		UserCacheImp.instance().setUserBean(user);
		return user;
	}

	public static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		return read(c);
	}

	private static String post(String url, Map<String, String> form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Every call is a POST with an output stream, even when form is null and the body is
		// empty.
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		if (form != null) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (Map.Entry<String, String> e : form.entrySet()) {
				// Keys and values are URL-encoded as UTF-8, and the last pair keeps a trailing
				// '&'.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The status is checked before the body is read, so a failing request fails here rather
		// than while reading.
		assertEquals(200, c.getResponseCode());
		return new String(read(c), "UTF-8");
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop. With a non-empty buffer it
			// never returns 0.
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
		}
		return bytes.toByteArray();
	}
}
