/*
 * Robolectric tests that open a stock's details from room 1's pool tab and drive the two screens
 * it starts for a result, checking both the UI and the stub server's Store. openFromPool logs in,
 * opens the room, waits for the pool to load, clicks the matching child row and builds
 * StockInfoActivity from the intent the room recorded. Each test then clicks a bottom button,
 * builds the child screen from the started intent, fills and submits it, and waits for that screen
 * to finish. The pool field is set in openFromPool and read again at the end of the move-out test,
 * and leave() clears session state after every test.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.fragment.RoomScreens;
import com.prilavia.jinxin.ui.fragment.StockFragment;
import com.prilavia.jinxin.ui.fragment.StockFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A member of staff opens a pool stock of room 1 and moves it out or comments on it. */
@RunWith(RobolectricTestRunner.class)
public class StockInfoActivityTest {

    /**
     * Runs after every test, leaving the room first and then RoomScreens' session, so a room or
     * login opened here is not carried into the next test.
     */
    @After
    public void leave() {
        RoomSession.leaveRoom();
        RoomScreens.leave();
    }

    /** The pool tab's list, once opened. */
    private ExpandableListView pool;

    /** Lecturer of room 1 enters it from the launcher and opens the stock with this code from the pool tab. */
    private StockInfoActivity openFromPool(String code) throws Exception {
        RoomScreens.serverAndService();
        RoomScreens.logIn("13800000002");
        StudioActivity room = RoomSession.openRoom(1);
        StockFragment tab = RoomSession.roomTab(Constant.STOCKPOSITION, StockFragment.class);
        // The list is kept in a final local for the lambdas and in the pool field, so
        // staffMovesAStockOut can later check that the row left this same tab.
        final ExpandableListView list = pool = StockFragmentTest.pool(tab);
        // The pool loads from the server asynchronously; only group 0 is searched below, so the
        // wait needs that group to hold at least two stocks.
        RoomScreens.await("the pool", () -> list.getExpandableListAdapter().getGroupCount() > 0
                && list.getExpandableListAdapter().getChildrenCount(0) >= 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Every child of group 0 is scanned, and the index of the last child whose code matches is
        // kept.
        int row = -1;
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (code.equals(((StockBean) adapter.getChild(0, i)).getCode())) {
                row = i;
            }
        }
        // performItemClick takes a flat position, so the child is packed and converted with
        // getFlatListPosition, which counts group header rows; for example, child 1 of an expanded
        // first group is flat position 2.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), row);
        // Robolectric records the started intent instead of launching it, so the details screen is
        // built by hand from that intent.
        Intent details = shadowOf(room).getNextStartedActivity();
        final StockInfoActivity info = Robolectric.buildActivity(StockInfoActivity.class, details).setup().get();
        final ListView records = (ListView) info.findViewById(R.id.stockInfoListView);
        // The records come from the server after setup, so the test waits for at least one before
        // checking that the staff-only bottom bar is visible.
        RoomScreens.await("the stock's records", () -> records.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, info.findViewById(R.id.stockInfoBottom).getVisibility());
        return info;
    }

    /**
     * Reads room 1's stocks from the Store on every call, so later calls see changes made by the
     * server, and returns null when no stock has this code.
     */
    private Store.Stock stock(String code) {
        for (Store.Stock s : Store.get().stocks(1)) {
            if (code.equals(s.code)) {
                return s;
            }
        }
        return null;
    }

    /** Moving out sends outStock with the price and reason; the stock leaves the current pool, also on the mover's tab. */
    @Test
    public void staffMovesAStockOut() throws Exception {
        StockInfoActivity info = openFromPool("600036");
        info.findViewById(R.id.stockInfoBottomDc).performClick();
        // The move-out button starts its screen for a result, so the intent is taken from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent out = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(DcStockActivity.class.getName(), out.getComponent().getClassName());
        final DcStockActivity screen = Robolectric.buildActivity(DcStockActivity.class, out).setup().get();
        // The code field arrives filled from the details intent; only price and comment are typed.
        assertEquals("600036", ((EditText) screen.findViewById(R.id.dcStockCode)).getText().toString());
        ((EditText) screen.findViewById(R.id.dcStockPrice)).setText("36.50");
        ((EditText) screen.findViewById(R.id.dcStockComment)).setText("估值修复到位");
        // mainRightTv is the submit button; waiting for isFinishing relies on the screen closing
        // itself once the server accepts.
        screen.findViewById(R.id.mainRightTv).performClick();
        RoomScreens.await("the move-out", () -> screen.isFinishing());
        assertEquals(info.getString(R.string.publishStockDcSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(stock("600036").out);
        assertEquals("36.50", stock("600036").price);
        // StockFragmentTest.rowOf is expected to return a negative index once the code is gone
        // from the tab opened in openFromPool.
        RoomScreens.await("the stock out of the mover's own pool", () -> StockFragmentTest.rowOf(pool, "600036") < 0);
    }

    /** An add-to comment (op 3) is stored with the stock and shows in the details after the result. */
    @Test
    public void staffCommentsOnAStockAndTheDetailsReload() throws Exception {
        final StockInfoActivity info = openFromPool("600519");
        final ListView records = (ListView) info.findViewById(R.id.stockInfoListView);
        // The count is taken before commenting so the reload can be checked as exactly one more
        // record.
        final int before = records.getAdapter().getCount();
        info.findViewById(R.id.stockInfoBottomDp).performClick();
        Intent comment = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CommentStockActivity.class.getName(), comment.getComponent().getClassName());
        ActivityController<CommentStockActivity> controller = Robolectric.buildActivity(CommentStockActivity.class, comment).setup();
        final CommentStockActivity screen = controller.get();
        screen.findViewById(R.id.commentStockOpAdLayout).performClick();
        AlertDialog ops = ShadowAlertDialog.getLatestAlertDialog();
        // The op chooser is an AlertDialog list, and position 1 is the option this test expects to
        // be stored.
        ops.getListView().performItemClick(null, 1, 1);
        ((EditText) screen.findViewById(R.id.commentStockComment)).setText("回调加仓");
        screen.findViewById(R.id.mainRightTv).performClick();
        RoomScreens.await("the comment", () -> screen.isFinishing());
        assertEquals(info.getString(R.string.publishStockDpSuccess), ShadowToast.getTextOfLatestToast());
        Store.Stock stock = stock("600519");
        // The newest stored entry is the last one in contents, and its memo must be the typed
        // text.
        assertEquals("回调加仓", stock.contents.get(stock.contents.size() - 1).get("memo").getAsString());
        assertEquals("true", stock.contents.get(stock.contents.size() - 1).get("tin").getAsString());

        // Results are not delivered between activities built by hand, so the child's code and
        // intent are passed to the details screen with the original request intent; without this
        // the details would not reload and the count wait would time out.
        shadowOf(info).receiveResult(comment, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        RoomScreens.await("the comment in the details", () -> records.getAdapter().getCount() == before + 1);
    }
}
