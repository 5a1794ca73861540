/*
 * Lists the current user's trading orders for the current studio room, fed by a CursorLoader over
 * TradingOrderProvider. The loader starts in onActivityCreated when a user permission is already
 * cached, or else when a UserPermission event arrives. onCreateLoader filters by the cached room
 * and user IDs and picks the query by role. Each finished load replaces the adapter's cursor and
 * toggles the empty-state text, and a reset clears the cursor. Pull-to-refresh is disabled, and
 * its callbacks, like the OpenStudioEvent handler, do nothing.
 */
package com.prilavia.jinxin.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.TradingOrderListAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.event.OpenStudioEvent;
import com.prilavia.jinxin.provider.TradingOrderProvider;

public class TradingOrderFragment extends GenericStudioFragment implements LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final int LOADER_ID = 1;
    private static final String[] PROJECTION_FROM = {"_id", "_name", "_type", "_jc", "_time", "_zr", "_zs", "memo"};

    private PullToRefreshListView ptrListView;
    private ListView listView;
    private TextView tradingOrderBg;
    private TradingOrderListAdapter adapter;

    /**
     * Takes no arguments: the room and user come from the caches when the loader is created.
     */
    public static TradingOrderFragment newInstance() {
        TradingOrderFragment tradingOrderFragment = new TradingOrderFragment();

        return tradingOrderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.trading_order_layout, container, false);

        ptrListView = (PullToRefreshListView) contentView.findViewById(R.id.tradingOrderPtrListView);
        // Pull gestures are turned off, so the list changes only through loader results.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tradingOrderBg = (TextView) contentView.findViewById(R.id.tradingOrderBg);
        tradingOrderBg.setVisibility(View.GONE);

        listView = ptrListView.getRefreshableView();
        listView.setId(0);
        // The zero and transparent values remove the cache colour hint, the selection highlight,
        // the fading edge and the dividers.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight(0);

        adapter = new TradingOrderListAdapter(getActivity());
        listView.setAdapter(adapter);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, after the view and adapter exist, so onLoadFinished always has a
        // list to fill.
        // onCreateLoader gives no loader before the room's permission is known (the room's tabs
        // are all made on entry, before its reply), and LoaderManager no longer accepts null:
        // the permission's arrival (below) starts it then.
        if (UserPermissionCacheImp.instance().getUserPermission(getActivity()) != null) {
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    public void onEventMainThread(OpenStudioEvent event) {

    }

    /** StudioActivity posts the room's permission once it is cached. */
    public void onEventMainThread(UserPermission userPermission) {
        // If onActivityCreated already started the loader, initLoader reuses it with its last data
        // instead of querying again, so repeated events don't restart the load.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void imServiceHelperCallback(ResultData resultData) {
        if (resultData != null) {
            if (resultData.getMsgId() != 12577) {
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID) {
            String whereClause = "_roomId = ? AND _userId = ?";
            // These are bound to the two placeholders in order and read at creation time, so a
            // loader keeps the room and user it was made with.
            String[] whereArgs = {String.valueOf(StudioCacheImp.instance().getRoomId()), String.valueOf(UserCacheImp.instance().getUserId())};
            if (UserPermissionCacheImp.instance().getUserPermission(getActivity()) != null) {
                switch (UserPermissionCacheImp.instance().getRoleId(getActivity())) {
                    case 0: // role 0 only gets the latest order
                        // The LIMIT rides in the sort-order argument after ORDER BY _time desc.
                        // Where the provider appends sortOrder to its SQL, one row comes back: the
                        // newest by _time.
                        return new CursorLoader(getActivity(), TradingOrderProvider.CONTENT_URI, PROJECTION_FROM, whereClause, whereArgs, "_time desc limit 1");
                    default:
                        // Every other role gets all matching orders in the provider's default
                        // order.
                        return new CursorLoader(getActivity(), TradingOrderProvider.CONTENT_URI, PROJECTION_FROM, whereClause, whereArgs, null);
                }
            }
        }

        // Reached for an unknown id or when no permission is cached.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored, leaving the shown rows and the empty-state text as they were.
        if (loader.getId() == LOADER_ID && data != null) {
            // Every result, empty or not, replaces the adapter's cursor, so no previously shown rows
            // remain while the empty view is displayed.
            if (adapter != null) {
                adapter.swapCursor(data);
            }
            // For example, a cursor with 0 rows shows the empty-state text, and one with 3 rows
            // hides it.
            if (data.getCount() == 0) {
                tradingOrderBg.setVisibility(View.VISIBLE);
            } else {
                tradingOrderBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_ID && adapter != null) {
            // Dropping the cursor here keeps the adapter from reading it after the loader releases
            // it.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
}
