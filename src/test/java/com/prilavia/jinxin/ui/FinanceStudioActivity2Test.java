package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.event.EnterRoomEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.Store;

/** J12: the finance studios are the server's rooms; a tap enters the tapped one and opens its room screen. */
@RunWith(RobolectricTestRunner.class)
public class FinanceStudioActivity2Test {

    private final List<EnterRoomEvent> entered = new ArrayList<EnterRoomEvent>();

    public void onEvent(EnterRoomEvent event) {
        entered.add(event);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void tappingAFinanceStudioEntersItAndOpensTheRoom() throws Exception {
        HallAScreens.serverAndService();
        FinanceStudioActivity2 screen = Robolectric.buildActivity(FinanceStudioActivity2.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.financeListView);
        final int rooms = Store.get().rooms().size();
        HallAScreens.await("the finance studios", () -> list.getCount() == rooms);

        EventBus.getDefault().register(this);
        StudioBean tapped = (StudioBean) list.getItemAtPosition(1);
        list.performItemClick(null, 1, 0);
        assertEquals(1, entered.size());
        assertEquals(tapped.getId(), entered.get(0).getRoomId());
        assertEquals(StudioActivity2.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
