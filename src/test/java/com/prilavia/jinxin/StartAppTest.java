/*
 * Boots the app as a device would and checks its first screens. HttpStub and the IM stub are
 * started, and the app's two local services are registered so that bindService hands out their
 * real binders. The launch intent is then read from the package manager. start() builds each
 * activity and pumps the main looper until a list fills or the screen finishes, and show() walks
 * the view tree to print and return the visible texts. The two starts of the same intent must run
 * in this order: the first hands over to the recommended rooms, and the second must stay on the
 * hall.
 */
package com.prilavia.jinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMService;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.PayAttentionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.HttpStub;
import stubserver.im.ImServer;

/**
 * The start command, `mvn -B test -Dtest=StartAppTest`: starts the server replacements and the app from
 * its launcher under Robolectric and prints what each screen shows. As a test: the launcher resolves from
 * the manifest to HallActivity, the first run goes through the recommended rooms, later runs open the
 * hall with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherResolvesToTheHallWhichStartsWithItsTabs() throws Exception {
		HttpStub.start();
		ImServer.start(15000);
		Application app = RuntimeEnvironment.getApplication();
		// the app's local services, bound as Android binds them
		for (Class<? extends Service> service : Arrays.asList(IMService.class, AppService.class)) {
			// setupService runs the service's creation, and the binder its onBind(null) returns is
			// what every bind to that intent receives; without this entry the activities' binds
			// would get no connection.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
					new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
		}

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HallActivity.class.getName(), launch.getComponent().getClassName());

		// first run: the hall hands over to the recommended rooms
		Activity first = start(launch);
		// The hall's hand-over is seen only through its shadow: it records the next started
		// activity, and the hall itself is finishing.
		Intent next = shadowOf(first).getNextStartedActivity();
		assertTrue(first.isFinishing());
		assertEquals(PayAttentionActivity.class.getName(), next.getComponent().getClassName());
		show(start(next));

		// every later start: the hall with its tabs
		List<String> texts = show(start(launch));
		// The list of texts is the failure message, so a missing tab prints everything the hall
		// did show.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("直播间", "精选", "发现", "设置")));
	}

	private static Activity start(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// let the server replies arrive (at most 10 s): until a list shows rows or the screen closes
		long end = System.currentTimeMillis() + 10000;
		// The loop has three exits: time is up, the screen finished (the first-run hall), or a
		// ListView holds real rows. Each turn advances the paused main looper by 50 ms of virtual
		// time and sleeps 20 ms of real time, so the stub servers' threads can reply.
		while (System.currentTimeMillis() < end && !activity.isFinishing() && !hasRows(activity.getWindow().getDecorView())) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A last 500 ms of looper time runs the callbacks queued by the final reply before any
		// text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	private static boolean hasRows(View view) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Headers and footers count as items, so a list with one header, one footer and a
			// count of 2 still has no rows.
			return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasRows(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** Prints and returns the texts the screen shows, in the order of its view tree. */
	private static List<String> show(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("==== " + activity.getClass().getSimpleName() + ": " + texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view and everything under it are skipped, so texts of layouts that are not
		// shown never reach the list.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
