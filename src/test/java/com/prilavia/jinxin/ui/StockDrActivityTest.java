/*
 * A Robolectric test of publishing from StudioActivity2's second stock tab, logged in as the
 * service account. It waits for the pool and the publish button, then captures the for-result
 * intent and builds StockDrActivity from it directly. A code already in the pool is refused and
 * the screen stays open. A new code fills in name and price when the field loses focus. The VIP
 * picker sets the level, and publishing finishes the screen, adds the stock to Store with vip "2"
 * and shows it in the publisher's pool.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.fragment.RoomScreens;
import com.prilavia.jinxin.ui.fragment.StockFragment2;
import com.prilavia.jinxin.ui.fragment.StockFragmentTest;
import com.prilavia.jinxin.ui.fragment.VipSelectDialogFragment2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Publishing on the second stock tab (StudioActivity2 from the second launcher): StockDrActivity with the VIP picker; the publisher's tab shows the stock. */
@RunWith(RobolectricTestRunner.class)
public class StockDrActivityTest {

    @After
    public void leave() {
        // Leaves the room and stops what RoomScreens started after each test.
        RoomScreens.leave();
    }

    @Test
    public void staffPublishesAStockForTheLevelPickedInTheDialog() throws Exception {
        RoomScreens.serverAndService();
        RoomScreens.logIn("13800000001");
        final StudioActivity2 host = RoomScreens.openRoom2(1);
        StockFragment2 tab = RoomScreens.tab(Constant.STOCKPOSITION, StockFragment2.class);
        final ExpandableListView list = StockFragmentTest.pool(tab);
        // The wait lasts until 600036 appears, since that code is used below as one already in the
        // pool.
        RoomScreens.await("the pool", () -> StockFragmentTest.rowOf(list, "600036") >= 0);
        final View publish = tab.getView().findViewById(R.id.stockPublisIv);
        RoomScreens.await("the publish button", () -> publish.getVisibility() == View.VISIBLE);
        publish.performClick();
        // The click starts for a result, so the intent is read from the shadow, and the screen is
        // built from it below.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(StockDrActivity.class.getName(), started.getComponent().getClassName());

        // setup runs the activity through create, start and resume with the captured intent.
        final StockDrActivity screen = Robolectric.buildActivity(StockDrActivity.class, started).setup().get();
        final EditText code = (EditText) screen.findViewById(R.id.stock_dr_Code);
        // A stock already in the pool is refused, and the screen stays open with what was typed.
        code.setText("600036");
        // The focus listener is called directly with false, which runs the code check that losing
        // focus runs.
        code.getOnFocusChangeListener().onFocusChange(code, false);
        RoomScreens.await("the code check", () -> screen.getString(R.string.dataExists).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.stock_dr_Name)).setText("招商银行");
        ((EditText) screen.findViewById(R.id.stock_dr_Price)).setText("35.20");
        ((EditText) screen.findViewById(R.id.stock_dr_Comment)).setText("回调买入");
        screen.findViewById(R.id.t_sure).performClick();
        // Publishing the existing code shows a second, different refusal text.
        RoomScreens.await("the refusal", () -> screen.getString(R.string.dataAlreadyExists).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The typed code is kept after the refusal.
        assertEquals("600036", code.getText().toString());

        code.setText("300750");
        code.getOnFocusChangeListener().onFocusChange(code, false);   // the field loses the focus
        final EditText name = (EditText) screen.findViewById(R.id.stock_dr_Name);
        // The check fills in name and price for a new code, and the wait ends on the name.
        RoomScreens.await("the code check", () -> "宁德时代".equals(name.getText().toString()));
        assertEquals("198.60", ((EditText) screen.findViewById(R.id.stock_dr_Price)).getText().toString());

        screen.findViewById(R.id.stock_dr_LevelLayout).performClick();
        // The pending transaction is run so the picker can be found by its tag.
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag(VipSelectDialogFragment2.class.getName());
        assertNotNull(picker);
        Dialog dialog = picker.getDialog();
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.dialog_selectLayout);
        // Index 4 is the fifth row, the one the asserts below expect to show as VIP2 and be stored
        // as vip "2".
        rows.getChildAt(4).performClick();   // VipBean.VipList2: visitor, lecturer, service, VIP1, VIP2
        dialog.findViewById(R.id.dialog_select_sure).performClick();
        // The main looper is run so the picked level reaches the label.
        ShadowLooper.idleMainLooper();
        assertEquals("VIP2", ((TextView) screen.findViewById(R.id.stock_dr_LevelTv)).getText().toString());

        ((EditText) screen.findViewById(R.id.stock_dr_Comment)).setText("回调买入");
        screen.findViewById(R.id.t_sure).performClick();
        // The screen finishing marks a successful publish.
        RoomScreens.await("the publish", () -> screen.isFinishing());
        Store.Stock added = null;
        // If several stocks matched, the last one found would be checked.
        for (Store.Stock s : Store.get().stocks(1)) {
            if ("300750".equals(s.code)) {
                added = s;
            }
        }
        assertNotNull(added);
        assertEquals("2", added.vip);
        // The new stock must also show in the publisher's own pool, not only on the server.
        RoomScreens.await("the stock in the publisher's own pool", () -> StockFragmentTest.rowOf(list, "300750") >= 0);
    }
}
