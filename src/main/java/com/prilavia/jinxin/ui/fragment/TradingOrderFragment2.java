/*
 * Shows the current user's trading orders for the current room in a list backed by a CursorLoader
 * on TradingOrderProvider. The load begins in onActivityCreated if a permission is already cached,
 * otherwise when the UserPermission event is delivered. The query is limited to the cached room
 * and user IDs, and its sort order depends on the role. Results are swapped into the adapter with
 * an empty-state text for zero rows, and a reset empties the adapter. The refresh, OpenStudioEvent
 * and CreateActivityEvent handlers have empty bodies.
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
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.OpenStudioEvent;
import com.prilavia.jinxin.provider.TradingOrderProvider;

public class TradingOrderFragment2 extends GenericStudioFragment implements LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final int LOADER_ID = 1;
    private static final String[] PROJECTION_FROM = {"_id", "_name", "_type", "_jc", "_time", "_zr", "_zs", "memo"};

    private PullToRefreshListView ptrListView;
    private ListView listView;
    private TextView tradingOrderBg;
    private TradingOrderListAdapter adapter;

    /**
     * No Bundle is set: room and user are looked up in the caches when the query is built.
     */
    public static TradingOrderFragment2 newInstance() {
        TradingOrderFragment2 tradingOrderFragment = new TradingOrderFragment2();

        return tradingOrderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.trading_order_layout, container, false);

        ptrListView = (PullToRefreshListView) contentView.findViewById(R.id.tradingOrderPtrListView);
        // With the mode disabled, no pull gesture reloads the list; only loader results change it.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
        tradingOrderBg = (TextView) contentView.findViewById(R.id.tradingOrderBg);
        tradingOrderBg.setVisibility(View.GONE);

        listView = ptrListView.getRefreshableView();
        listView.setId(0);
        // Zero values and a transparent drawable clear the cache colour hint, selector highlight,
        // fading edge and divider.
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
        // Started after onCreateView has built the adapter, so the load callback has a target.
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
        // initLoader reuses a loader that already has this id and redelivers its data, so a second
        // event or an earlier start in onActivityCreated doesn't run the query again.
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
            // Bound in order to the room and user placeholders; both IDs are fixed when the loader
            // is made.
            String[] whereArgs = {String.valueOf(StudioCacheImp.instance().getRoomId()), String.valueOf(UserCacheImp.instance().getUserId())};
            if (UserPermissionCacheImp.instance().getUserPermission(getActivity()) != null) {
                switch (UserPermissionCacheImp.instance().getRoleId(getActivity())) {
                    case 0: // role 0 only gets the latest order
                        // The limit is passed inside the sort-order string, after ORDER BY _time
                        // desc. If the provider places sortOrder at the end of its SQL, only the
                        // newest order by _time is returned.
                        return new CursorLoader(getActivity(), TradingOrderProvider.CONTENT_URI, PROJECTION_FROM, whereClause, whereArgs, "_time desc limit 1");
                    default:
                        // For any other role, every matching order in the provider's default
                        // order.
                        return new CursorLoader(getActivity(), TradingOrderProvider.CONTENT_URI, PROJECTION_FROM, whereClause, whereArgs, null);
                }
            }
        }

        // Returned for a foreign id or while no permission is cached.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor changes nothing: earlier rows and the empty-state text stay as they were.
        if (loader.getId() == LOADER_ID && data != null) {
            // Zero-row results are swapped in too; the empty-state view is shown for them.
            if (adapter != null) {
                adapter.swapCursor(data);
            }
            // For example, 0 rows make the empty-state text visible, and 5 rows hide it.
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
            // Clears the adapter's reference so it no longer reads a cursor the loader is
            // releasing.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Overrides the parent's handler with an empty body, so these events cause no action here.
     */
    @Override
    public void onEventMainThread(CreateActivityEvent event) {

    }
}
