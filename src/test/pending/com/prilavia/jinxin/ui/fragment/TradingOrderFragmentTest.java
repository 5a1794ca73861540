package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J32 in room 2 (a calling room: stocks published there are listed as trading orders). */
@RunWith(RobolectricTestRunner.class)
public class TradingOrderFragmentTest {

    @After
    public void leave() {
        RoomScreens.leave();
    }

    /** The room's lecturer calls a stock from his own device. */
    private static void lecturerCalls(String code) throws Exception {
        Store.User lecturer = Store.get().userByAccount("13800000005");
        RoomScreens.post(UrlBuildUtil.addBill(), UrlBuildUtil.addBill(2, code, "", "10.00", "0", "建仓", lecturer.id, 1, 1,
                lecturer.serverToken));
        Thread.sleep(1100);   // orders are ordered by their time, in seconds
    }

    private static ListAdapter orders(RoomTabHost host) {
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.tradingOrderPtrListView)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String name(RoomTabHost host) {
        View row = orders(host).getView(0, null, null);
        return ((TextView) row.findViewById(R.id.nameTv)).getText().toString();
    }

    /** Role 0 sees only the newest order, with the log-in prompt; a dataId 9 notice brings the next one in. */
    @Test
    public void visitorSeesOnlyTheNewestOrderAndPushedOnesArrive() throws Exception {
        RoomScreens.serverAndService();
        lecturerCalls("600000");
        lecturerCalls("000001");
        final RoomTabHost host = RoomScreens.enter(2, TradingOrderFragment.newInstance());
        host.fetchBills();
        RoomScreens.await("the orders", () -> orders(host).getCount() > 0);
        assertEquals(1, orders(host).getCount());
        assertEquals("平安银行(000001)", name(host));
        assertEquals(View.VISIBLE, orders(host).getView(0, null, null).findViewById(R.id.trading_order_item_login).getVisibility());

        lecturerCalls("000002");
        RoomScreens.notice(2, Store.get().userByAccount("13800000005").id, 9);
        RoomScreens.await("the pushed order", () -> "万科A(000002)".equals(name(host)));
        assertEquals(1, orders(host).getCount());
    }
}
