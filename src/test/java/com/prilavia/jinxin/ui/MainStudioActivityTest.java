/*
 * One Robolectric test builds MainStudioActivity on the stub server and waits until the room list,
 * the local studio table and the banner reflect Store's rooms. It then checks the index figures,
 * registers the test object on the default EventBus, and taps a room to capture the EnterRoomEvent
 * the screen posts. The test instance is the subscriber: onEvent collects events into entered, and
 * unregister runs after each test.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.manager.DBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.Store;

/**
 * The studio list screen shows the server's rooms under the banner and the market index,
 * keeps them in the local studio table, and a tap asks the hall to enter the tapped room.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStudioActivityTest {

    private final List<EnterRoomEvent> entered = new ArrayList<EnterRoomEvent>();

    /**
     * EventBus subscriber by naming convention: a public onEvent method whose parameter type
     * selects the events it receives.
     */
    public void onEvent(EnterRoomEvent event) {
        entered.add(event);
    }

    @After
    public void unregister() {
        // Keeps this test instance from receiving events posted during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void serverRoomsAreShownStoredAndATapEntersTheTappedRoom() throws Exception {
        HallAScreens.serverAndService();
        final MainStudioActivity screen = Robolectric.buildActivity(MainStudioActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mainStudioPtrListView))
                .getRefreshableView();
        final int rooms = Store.get().rooms().size();
        // Header views such as the pull-to-refresh header are excluded, so only room rows are
        // compared with Store's count.
        HallAScreens.await("the rooms", () -> list.getCount() - list.getHeaderViewsCount() == rooms);
        HallAScreens.await("the stored rooms", () -> DBManager.instance().getOpenStudioList(screen).size() == rooms);
        final ViewPager banner = (ViewPager) screen.findViewById(R.id.head_viewPager);
        HallAScreens.await("the banner", () -> banner.getAdapter() != null);
        // the seed's index "hs": "3620.77,+11.17,+0.31%" (stubs/server/seed.json)
        assertEquals("3620.77", ((TextView) screen.findViewById(R.id.stockOneNum)).getText().toString());
        assertEquals("+11.17", ((TextView) screen.findViewById(R.id.stockOneNum1)).getText().toString());

        // Registering only after loading means just the tap's event is counted.
        EventBus.getDefault().register(this);
        // Skips the header views and picks the second room; with two headers that is position 3,
        // and the event must carry that item's id.
        int position = list.getHeaderViewsCount() + 1;
        StudioBean tapped = (StudioBean) list.getItemAtPosition(position);
        assertNotNull(tapped);
        // A null view is enough because the click handling here goes by position.
        list.performItemClick(null, position, 0);
        assertEquals(1, entered.size());
        assertEquals(tapped.getId(), entered.get(0).getRoomId());
    }
}
