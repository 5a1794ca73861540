/*
 * Two hall tests against stub servers. The first binds IMService and AppService itself and starts
 * an IM server on port 15000. It waits for the studio list, taps the first studio after the
 * headers and builds the started StudioActivity to check its tab host. The second uses
 * HallBScreens and starts the IM server on its default port with one ImMember in room 2. It checks
 * the member count in that room's finance studio row. Both pump the main looper while replies
 * arrive on other threads.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.IMCacheImp;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMService;
import com.prilavia.jinxin.ui.fragment.GroupChatFragment;
import com.prilavia.jinxin.ui.fragment.StudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import stubserver.HttpStub;
import stubserver.Store;
import stubserver.im.ImServer;

/**
 * The hall's studio list comes from the server; a tap on a studio opens its room, whose tab host shows the
 * five tabs with the group chat first. The featured tab's finance studios count the members in each room.
 */
@RunWith(RobolectricTestRunner.class)
public class HallActivityTest {

	@Test
	public void tappingAStudioOpensItsRoomWithTheFiveTabs() throws Exception {
		HttpStub.start();
		ImServer.start(15000);
		Application app = RuntimeEnvironment.getApplication();
		// the app's local services, bound as Android binds them
		for (Class<? extends Service> service : Arrays.asList(IMService.class, AppService.class)) {
			// Registered by intent, so a bindService with an Intent naming the class receives that
			// service's binder; onBind is called with null.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
					new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
		}
		// Turns the first-login flag off so the hall skips its first-run detour.
		IMCacheImp.setIsFirstLogin(app, false);

		HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) hall.findViewById(R.id.mainStudioPtrListView)).getRefreshableView();
		long end = System.currentTimeMillis() + 15000;
		// The pull-to-refresh list counts its header views, so real items exist only once the
		// count exceeds them. On timeout the loop just ends and the assertion below reports it.
		while (list.getCount() <= list.getHeaderViewsCount() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("no studios listed", list.getCount() > list.getHeaderViewsCount());
		// The first real item sits right after the headers, so its adapter position equals the
		// header count.
		int position = list.getHeaderViewsCount();
		StudioBean room = (StudioBean) list.getItemAtPosition(position);
		// The position includes the headers, as the ListView's item listener receives it.
		list.performItemClick(null, position, 0);

		Intent intent = shadowOf(hall).getNextStartedActivity();
		assertEquals(StudioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(room.getId(), intent.getIntExtra("studio_room_id", 0));

		// setup drives the activity through create, start and resume and makes it visible.
		ActivityController<StudioActivity> controller = Robolectric.buildActivity(StudioActivity.class, intent).setup();
		StudioActivity studio = controller.get();
		// Half a second of looper time for the fragment work and tab creation posted during setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Fragment host = studio.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(host instanceof StudioFragment);
		ViewGroup tabs = (ViewGroup) host.getView().findViewById(R.id.studio_tabs);
		String[] labels = { "群聊", "观点", "股票池", "消息", "交易指令" };
		// The tab bar must hold exactly the five labels, in this order.
		assertEquals(labels.length, tabs.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertTrue(tabs.getChildAt(0).isSelected());
		// Child fragments are tagged by tab index, "tab0" being the first.
		assertTrue(host.getChildFragmentManager().findFragmentByTag("tab0") instanceof GroupChatFragment);
		controller.pause().stop().destroy(); // leaves the room for the next tests
	}

	@Test
	public void theFinanceStudiosShowHowManyMembersAreInARoom() throws Exception {
		HallBScreens.serverAndService();
		ImServer.start(ImServer.DEFAULT_PORT);
		// Member 900001 joins room 2 at level 10; try-with-resources closes its connection at the
		// end.
		try (ImMember member = new ImMember(2, 900001, "bob", (byte) 10)) {
			// The hall opens on tab 1, where the finance entry is clicked.
			HallActivity hall = HallBScreens.hall(HallActivity.class, 1);
			hall.findViewById(R.id.licaiIv).performClick();
			FinanceStudioActivity studios = HallBScreens.open(HallBScreens.started(hall, FinanceStudioActivity.class));
			final ListView list = (ListView) studios.findViewById(R.id.financeListView);
			HallBScreens.await("the finance studios", () -> list.getCount() == Store.get().rooms().size());
			for (int i = 0; i < list.getCount(); i++) {
				// Only the row for room 2 is checked; rows of other rooms are not.
				if (((StudioBean) list.getItemAtPosition(i)).getId() == 2) {   // the member's room
					View row = list.getAdapter().getView(i, null, list);
					// The ImMember above is the one member expected in that room.
					assertEquals("1", ((TextView) row.findViewById(R.id.numberTv)).getText().toString());
				}
			}
		}
	}
}
