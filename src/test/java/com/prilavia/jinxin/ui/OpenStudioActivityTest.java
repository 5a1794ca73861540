/*
 * Drives the room list screen against the stub server and service. Once the screen's service
 * helper is bound, a manual pull-down fetches the rooms. The test then waits until the list
 * (header rows excluded) and DBManager's stored copy each hold as many rooms as the stub Store.
 * Only after that does it register on the default EventBus and check that clicking the last row
 * posts exactly one EnterRoomEvent carrying that row's room id.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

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

/** List-only screen: a pull loads and stores the server's rooms; a tap on the last row enters that room. */
@RunWith(RobolectricTestRunner.class)
public class OpenStudioActivityTest {

    /**
     * Filled by onEvent; the assertions read it right after performItemClick returns, so they rely
     * on the event being delivered before the click call ends.
     */
    private final List<EnterRoomEvent> entered = new ArrayList<EnterRoomEvent>();

    public void onEvent(EnterRoomEvent event) {
        entered.add(event);
    }

    @After
    public void unregister() {
        // Runs after every test so this instance stops receiving events that later tests post.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void pulledRoomsAreStoredAndTheLastRowEntersItsRoom() throws Exception {
        HallAScreens.serverAndService();
        final OpenStudioActivity screen = Robolectric.buildActivity(OpenStudioActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.mainStudioPtrListView);
        final ListView list = ptr.getRefreshableView();
        // The pull is sent only after the service is bound, so the refresh has a bound helper to
        // go through.
        HallAScreens.await("the service", () -> screen.getServiceHelper().isServiceBond());
        screen.onPullDownToRefresh(ptr);
        final int rooms = Store.get().rooms().size();
        HallAScreens.await("the rooms", () -> list.getCount() - list.getHeaderViewsCount() == rooms);
        HallAScreens.await("the stored rooms", () -> DBManager.instance().getOpenStudioList(screen).size() == rooms);

        // Registered only after loading has finished, so the only events counted are those caused
        // by the tap.
        EventBus.getDefault().register(this);
        // getCount includes header rows, so the last position is a room row whenever rooms is
        // greater than zero.
        int last = list.getCount() - 1;
        StudioBean tapped = (StudioBean) list.getItemAtPosition(last);
        list.performItemClick(null, last, 0);
        assertEquals(1, entered.size());
        assertEquals(tapped.getId(), entered.get(0).getRoomId());
    }
}
