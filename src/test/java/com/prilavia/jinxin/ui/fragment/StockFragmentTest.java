/*
 * Exercises room 1's stock pool tab for customers at two VIP levels and for staff. Each test
 * starts the servers with RoomScreens.serverAndService and sets who is logged in. poolOfRoom1 then
 * opens the room through RoomSession and waits for both seed stocks. After each test, both
 * RoomSession.leaveRoom and RoomScreens.leave run. The static helpers read group 0 of the pool's
 * expandable list: rowOf finds a code's child index, shownName draws that row to read its name,
 * and tap turns a child index into the flat position a click needs.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.DrStockActivity;
import com.prilavia.jinxin.ui.RoomSession;
import com.prilavia.jinxin.ui.StockInfoActivity;
import com.prilavia.jinxin.ui.StudioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Stock levels and publishing through the stock pool tab of room 1, entered from the launcher (stubs/server/seed.json:
 * 600519 for VIP 1 and up, 600036 for everyone).
 */
@RunWith(RobolectricTestRunner.class)
public class StockFragmentTest {

    @After
    public void leave() {
        RoomSession.leaveRoom();
        // RoomScreens.leave still quits the IM room, stops ImServer and waits for the link thread,
        // even when no room was opened through RoomScreens.
        RoomScreens.leave();
    }

    /** The pool list of a stock tab (StockFragment or StockFragment2). */
    public static ExpandableListView pool(Fragment tab) {
        // The tab's view holds a pull-to-refresh wrapper; the expandable list inside it carries
        // the adapter.
        return ((PullToRefreshExpandableListView) tab.getView().findViewById(R.id.stockPtrExListView)).getRefreshableView();
    }

    /** The row of the stock with this code in the current pool (group 0), or -1. */
    public static int rowOf(ExpandableListView list, String code) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // With no groups the loop never asks for group 0's children and the method returns -1.
        // Only group 0, the current pool, is searched.
        for (int i = 0; adapter.getGroupCount() > 0 && i < adapter.getChildrenCount(0); i++) {
            if (code.equals(((StockBean) adapter.getChild(0, i)).getCode())) {
                return i;
            }
        }
        return -1;
    }

    /** The name column of the row as the tab draws it. */
    static String shownName(ExpandableListView list, String code) {
        // The row view is built anew by the adapter with no view to reuse, so it shows what the
        // tab would draw now.
        View row = list.getExpandableListAdapter().getChildView(0, rowOf(list, code), false, null, list);
        return ((TextView) row.findViewById(R.id.tradingItemName)).getText().toString();
    }

    static void tap(ExpandableListView list, int row) {
        // The child of group 0 is packed, then converted to its flat list position, which also
        // counts the group header. With group 0 expanded, row 1 is flat position 2 (header at 0,
        // row 0 at 1).
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), row);
    }

    /** Room 1 from the launcher, then its stock pool tab once both seed stocks show. */
    static StockFragment poolOfRoom1() throws Exception {
        // The room opens after the test has set the logged-in user or customer, so it loads with
        // that user.
        RoomSession.openRoom(1);
        StockFragment tab = RoomSession.roomTab(Constant.STOCKPOSITION, StockFragment.class);
        final ExpandableListView list = pool(tab);
        // Both seed codes must be listed, and 600036's drawn name must no longer start with the
        // prefix the row shows before its name is filled.
        RoomScreens.await("the pool", () -> rowOf(list, "600519") >= 0 && rowOf(list, "600036") >= 0
                && !shownName(list, "600036").startsWith("加载中"));
        return tab;
    }

    /** A customer below a stock's level sees it masked and gets the toast; an open stock opens its details. */
    @Test
    public void customerSeesVipStockMaskedAndOpensOnlyTheOpenOne() throws Exception {
        RoomScreens.serverAndService();
        // Level 0 is below the VIP 1 that 600519 needs.
        RoomScreens.customer(RoomScreens.logIn("13800000004"), 1, 0);
        StockFragment tab = poolOfRoom1();
        StudioActivity room = (StudioActivity) tab.getActivity();
        ExpandableListView list = pool(tab);

        // Below the stock's level, the code shows only its first three digits and the name is
        // replaced by the level required.
        assertEquals("600*** (VIP 1 可见)", shownName(list, "600519"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.stockPublisIv).getVisibility());

        tap(list, rowOf(list, "600519"));
        // The masked stock starts nothing; the withoutAuth toast is the only result of the tap.
        assertNull(shadowOf(room).getNextStartedActivity());
        assertEquals(room.getString(R.string.withoutAuth), ShadowToast.getTextOfLatestToast());

        tap(list, rowOf(list, "600036"));
        Intent details = shadowOf(room).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(StockInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600036", details.getStringExtra("stockCode"));
        // StockInfoActivity is built from the intent to check that it loads records and keeps its
        // bottom bar hidden for this customer.
        final StockInfoActivity info = Robolectric.buildActivity(StockInfoActivity.class, details).setup().get();
        final ListView records = (ListView) info.findViewById(R.id.stockInfoListView);
        RoomScreens.await("the stock's records", () -> records.getAdapter().getCount() > 0);
        assertEquals(View.GONE, info.findViewById(R.id.stockInfoBottom).getVisibility());
    }

    /** A customer whose VIP level (sent with his member row) reaches the stock's sees it and opens it. */
    @Test
    public void customerAtTheStocksLevelSeesItAndOpensIt() throws Exception {
        RoomScreens.serverAndService();
        // Level 1 equals the stock's level, so the row shows the code and the name.
        RoomScreens.customer(RoomScreens.logIn("13800000004"), 1, 1);
        StockFragment tab = poolOfRoom1();
        ExpandableListView list = pool(tab);
        assertEquals("600519 (贵州茅台)", shownName(list, "600519"));
        tap(list, rowOf(list, "600519"));
        Intent details = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(StockInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600519", details.getStringExtra("stockCode"));
    }

    /** Staff open every stock and publish one: the code check fills name and price, addBill puts it in the pool, the tab shows it. */
    @Test
    public void staffPublishesAStockThatTheCodeCheckFilledIn() throws Exception {
        RoomScreens.serverAndService();
        // No customer role is set here; this seed account is staff of room 1.
        RoomScreens.logIn("13800000002");
        final StockFragment tab = poolOfRoom1();
        StudioActivity room = (StudioActivity) tab.getActivity();
        ExpandableListView list = pool(tab);
        final View publish = tab.getView().findViewById(R.id.stockPublisIv);
        // The button can become visible later than the pool rows, so it is polled rather than
        // asserted at once.
        RoomScreens.await("the publish button", () -> publish.getVisibility() == View.VISIBLE);
        assertEquals("600519 (贵州茅台)", shownName(list, "600519"));

        tap(list, rowOf(list, "600519"));
        Intent details = shadowOf(room).getNextStartedActivity();
        assertEquals("600519", details.getStringExtra("stockCode"));

        publish.performClick();
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals(DrStockActivity.class.getName(), started.getComponent().getClassName());
        final DrStockActivity screen = Robolectric.buildActivity(DrStockActivity.class, started).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.drStockCode);
        code.setText("600000");
        // Calling the focus listener directly with hasFocus false runs the same code as leaving
        // the field, which starts the code check.
        code.getOnFocusChangeListener().onFocusChange(code, false);   // the field loses the focus
        final EditText name = (EditText) screen.findViewById(R.id.drStockName);
        // Non-empty text in the name field marks that the check's reply has arrived.
        RoomScreens.await("the code check", () -> name.getText().length() > 0);
        assertEquals("浦发银行", name.getText().toString());
        assertEquals("10.52", ((EditText) screen.findViewById(R.id.drStockPrice)).getText().toString());
        ((EditText) screen.findViewById(R.id.dcStockComment)).setText("低估值银行股");
        // Clicking mainRightTv submits the filled-in form.
        screen.findViewById(R.id.mainRightTv).performClick();
        // The screen finishes once the publish reply is handled; the toast is checked after that.
        RoomScreens.await("the publish", () -> screen.isFinishing());
        assertEquals(room.getString(R.string.publishStockDrSuccess), ShadowToast.getTextOfLatestToast());
        // The same list object is polled, so this passes only once the tab has refreshed its pool
        // with the new stock.
        RoomScreens.await("the stock in the publisher's own pool", () -> rowOf(list, "600000") >= 0);
    }
}
