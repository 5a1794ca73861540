package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.ui.DrStockActivity;
import com.prilavia.jinxin.ui.StockInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * J27 and J29 through the stock pool tab of room 1 (stubs/server/seed.json: 600519 for VIP 1 and
 * up, 600036 for everyone).
 */
@RunWith(RobolectricTestRunner.class)
public class StockFragmentTest {

    @After
    public void leave() {
        RoomScreens.leave();
    }

    private ExpandableListView pool(RoomTabHost host) {
        return ((PullToRefreshExpandableListView) host.findViewById(R.id.stockPtrExListView)).getRefreshableView();
    }

    private int rowOf(ExpandableListView list, String code) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (code.equals(((StockBean) adapter.getChild(0, i)).getCode())) {
                return i;
            }
        }
        return -1;
    }

    private void tap(ExpandableListView list, int row) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), row);
    }

    private RoomTabHost poolOfRoom1() throws Exception {
        final RoomTabHost host = RoomScreens.enter(1, StockFragment.newInstance());
        host.fetchStocks();
        final ExpandableListView list = pool(host);
        RoomScreens.await("the pool", () -> list.getExpandableListAdapter().getGroupCount() > 0
                && rowOf(list, "600519") >= 0 && rowOf(list, "600036") >= 0);
        return host;
    }

    /** J27: a customer below a stock's level sees it masked and gets the toast; an open stock opens its details. */
    @Test
    public void customerSeesVipStockMaskedAndOpensOnlyTheOpenOne() throws Exception {
        RoomScreens.serverAndService();
        RoomScreens.customer(RoomScreens.logIn("13800000004"), 1, 0);
        RoomTabHost host = poolOfRoom1();
        ExpandableListView list = pool(host);

        int vip = rowOf(list, "600519");
        View row = list.getExpandableListAdapter().getChildView(0, vip, false, null, list);
        assertEquals("600*** (VIP 1 可见)", ((TextView) row.findViewById(R.id.tradingItemName)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.stockPublisIv).getVisibility());

        tap(list, vip);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.withoutAuth), ShadowToast.getTextOfLatestToast());

        tap(list, rowOf(list, "600036"));
        Intent details = shadowOf(host).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(StockInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600036", details.getStringExtra("stockCode"));
        final StockInfoActivity info = Robolectric.buildActivity(StockInfoActivity.class, details).setup().get();
        final android.widget.ListView records = (android.widget.ListView) info.findViewById(R.id.stockInfoListView);
        RoomScreens.await("the stock's records", () -> records.getAdapter().getCount() > 0);
        assertEquals(View.GONE, info.findViewById(R.id.stockInfoBottom).getVisibility());
    }

    /** J29: staff open every stock and publish one: the code check fills name and price, addBill puts it in the pool. */
    @Test
    public void staffPublishesAStockThatTheCodeCheckFilledIn() throws Exception {
        RoomScreens.serverAndService();
        RoomScreens.logIn("13800000002");
        final RoomTabHost host = poolOfRoom1();
        final ExpandableListView list = pool(host);
        RoomScreens.await("the publish button", () -> host.findViewById(R.id.stockPublisIv).getVisibility() == View.VISIBLE);

        tap(list, rowOf(list, "600519"));
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals("600519", details.getStringExtra("stockCode"));

        host.findViewById(R.id.stockPublisIv).performClick();
        Intent publish = shadowOf(host).getNextStartedActivity();
        assertEquals(DrStockActivity.class.getName(), publish.getComponent().getClassName());
        final DrStockActivity screen = Robolectric.buildActivity(DrStockActivity.class, publish).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.drStockCode);
        code.setText("600000");
        code.getOnFocusChangeListener().onFocusChange(code, false);   // the field loses the focus
        final EditText name = (EditText) screen.findViewById(R.id.drStockName);
        RoomScreens.await("the code check", () -> name.getText().length() > 0);
        assertEquals("浦发银行", name.getText().toString());
        assertEquals("10.52", ((EditText) screen.findViewById(R.id.drStockPrice)).getText().toString());
        ((EditText) screen.findViewById(R.id.dcStockComment)).setText("低估值银行股");
        screen.findViewById(R.id.mainRightTv).performClick();
        RoomScreens.await("the stock in the pool", () -> screen.isFinishing());
        boolean inPool = false;
        for (Store.Stock s : Store.get().stocks(1)) {
            inPool |= "600000".equals(s.code) && !s.out;
        }
        assertTrue(inPool);
        assertEquals(host.getString(R.string.publishStockDrSuccess), ShadowToast.getTextOfLatestToast());

        host.fetchStocks();
        RoomScreens.await("the new stock in the tab", () -> rowOf(list, "600000") >= 0);
    }
}
