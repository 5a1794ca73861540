/*
 * Tests the trading-order tab of room 2 against the stub server. The room's lecturer posts stock
 * calls first. A visitor or the logged-in lecturer then opens the room, and the tests read the
 * tab's list rows. Each test polls with RoomScreens.await, because orders arrive asynchronously
 * from the server and from the room's push. Every test must leave the room afterwards so the next
 * one starts fresh.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.ui.RoomSession;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** Trading orders in room 2 (a calling room: stocks published there are listed as trading orders), entered from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class TradingOrderFragmentTest {

    /** The trading-order tab, last in StudioFragment's tab row. */
    private static final int ORDERS = 4;

    /**
     * Runs after every test, pushed order or not, so no room session or screen carries over into
     * the next test.
     */
    @After
    public void leave() {
        RoomSession.leaveRoom();
        RoomScreens.leave();
    }

    /** The room's lecturer calls a stock from his own device. */
    private static void lecturerCalls(String code) throws Exception {
        // Looks up the lecturer in the stub store to get his id and server token, so the stub
        // accepts the bill as his.
        Store.User lecturer = Store.get().userByAccount("13800000005");
        RoomScreens.post(UrlBuildUtil.addBill(), UrlBuildUtil.addBill(2, code, "", "10.00", "0", "建仓", lecturer.id, 1, 1,
                lecturer.serverToken));
        // At 1100 ms, each call lands in a later whole second than the one before, so the last
        // call is always the newest order.
        Thread.sleep(1100);   // orders are ordered by their time, in seconds
    }

    /**
     * PullToRefreshListView can wrap its adapter in a HeaderViewListAdapter. Unwrapping it makes
     * getCount and position 0 refer to orders only, never to header rows.
     */
    private static ListAdapter orders(TradingOrderFragment tab) {
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.tradingOrderPtrListView)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds row 0, which the tests treat as the newest order, and reads its stock name.
     */
    private static String name(TradingOrderFragment tab) {
        View row = orders(tab).getView(0, null, null);
        return ((TextView) row.findViewById(R.id.nameTv)).getText().toString();
    }

    /** Role 0 sees only the newest order, with the log-in prompt; the dataId 9 notice of a new call brings it in. */
    @Test
    public void visitorSeesOnlyTheNewestOrderAndPushedOnesArrive() throws Exception {
        RoomScreens.serverAndService();
        lecturerCalls("600000");
        lecturerCalls("000001");
        // Opens the room as a visitor only after both calls exist, so the first load already holds
        // two orders.
        RoomScreens.visitorOpens(2);
        final TradingOrderFragment tab = RoomScreens.tab(ORDERS, TradingOrderFragment.class);
        RoomScreens.await("the orders", () -> orders(tab).getCount() > 0);
        // Two orders exist, but role 0 is given just one: the later call, 000001.
        assertEquals(1, orders(tab).getCount());
        assertEquals("平安银行(000001)", name(tab));
        assertEquals(View.VISIBLE, orders(tab).getView(0, null, null).findViewById(R.id.trading_order_item_login).getVisibility());

        lecturerCalls("000002");   // the room's order service pushes IM TransData dataId 9
        // Polls until the single row switches to the pushed stock; the count must still be 1, so
        // the push replaces the order rather than adding one.
        RoomScreens.await("the pushed order", () -> "万科A(000002)".equals(name(tab)));
        assertEquals(1, orders(tab).getCount());
    }

    /** Staff (the room's lecturer) get their order rows without the visitor's log-in prompt. */
    @Test
    public void staffOrdersCarryNoLogInPrompt() throws Exception {
        RoomScreens.serverAndService();
        lecturerCalls("600000");
        // Logs in with the same account that made the call, so the viewer is that room's lecturer.
        RoomScreens.logIn("13800000005");
        // Opens the room through RoomSession for a logged-in user, instead of visitorOpens.
        RoomSession.openRoom(2);
        final TradingOrderFragment tab = RoomSession.roomTab(ORDERS, TradingOrderFragment.class);
        RoomScreens.await("the orders", () -> orders(tab).getCount() > 0);
        assertEquals(View.GONE, orders(tab).getView(0, null, null).findViewById(R.id.trading_order_item_login).getVisibility());
    }
}
