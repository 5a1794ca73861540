/*
 * Base for fragments that show a vertical RecyclerView inside a SwipeRefreshLayout, with
 * pull-to-refresh and load-more at the end of the list. onCreateView inflates getLayout, lets the
 * subclass run initView, then looks up both views by id and wires the refresh listener and a
 * scroll listener. That listener calls onLoadMore once scrolling stops on the last item. Progress
 * state travels through a Handler: refresh messages toggle the spinner and load-more messages
 * toggle the loading flag that blocks repeat loads. The default onRefresh and onLoadMore post
 * their STOP message at once; an override keeps loading set until STOP_LEAD_MORE arrives.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.i.RecyclerViewRefreshListener;

public abstract class BaseRecyclerViewFragment<T> extends BaseFragment implements RecyclerViewRefreshListener {


    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    protected RecyclerView mlistView;

    /**
     * 正在刷新数据
     */
    public static final int HANDLER_MESSAGE_START_REFRESH = 65;
    public static final int HANDLER_MESSAGE_REFRESHING = 66;
    public static final int HANDLER_MESSAGE_STOP_REFRESH = 67;

    /**
     * 正在加载更多
     */
    public static final int HANDLER_MESSAGE_START_LEAD_MORE = 71;
    public static final int HANDLER_MESSAGE_LOAD_MOREING = 72;
    public static final int HANDLER_MESSAGE_STOP_LEAD_MORE = 73;
    /**
     * Handles messages in order on the fragment's looper. REFRESHING and STOP_REFRESH show and
     * hide the spinner, LOAD_MOREING and STOP_LEAD_MORE set and clear loading, and the START codes
     * do nothing.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj;
            switch (msg.what) {
                case HANDLER_MESSAGE_START_REFRESH:
                    break;
                case HANDLER_MESSAGE_REFRESHING:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
                case HANDLER_MESSAGE_STOP_REFRESH:
                    obj = msg.obj;
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case HANDLER_MESSAGE_START_LEAD_MORE:
                    break;
                case HANDLER_MESSAGE_LOAD_MOREING:
                    loading = true;
                    break;
                case HANDLER_MESSAGE_STOP_LEAD_MORE:
                    obj = msg.obj;
                    loading = false;
                    break;
            }
        }
    };

    protected int getLayout() {
        return R.layout.f_recyclerview;
    }

    @Override
    public void onRefresh() {
        Log.d("onRefresh", "正在刷新");
        handler.sendEmptyMessage(HANDLER_MESSAGE_START_REFRESH);
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESHING);
        Message msg = Message.obtain();
        msg.what = HANDLER_MESSAGE_STOP_REFRESH;
        // All three messages are queued in order, so by default the spinner appears and is hidden
        // on the same pass.
        handler.sendMessage(msg);
    }

    /**
     * Blocks a second onLoadMore while one is running. It is set in the scroll listener and the
     * handler, and cleared only by STOP_LEAD_MORE or when onLoadMore throws.
     */
    private boolean loading;

    @Override
    public void onLoadMore() {
        Message msg = Message.obtain();
        msg.what = HANDLER_MESSAGE_STOP_LEAD_MORE;
        // Only clears loading through STOP_LEAD_MORE.
        handler.sendMessage(msg);
    }

    protected abstract void initView(View contentView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayout(), container, false);
        // initView runs before the lookups below, so at that point the two view fields do not yet
        // point at this view's children.
        initView(contentView);
        // The layout must contain views with ids mSwipeRefreshLayout and mRecyclerView; otherwise
        // the calls below throw NullPointerException.
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.mRecyclerView);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner moves from offset 0 to 24 dp below the top; on a screen with density 3.0
        // that is 72 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // getAdapter is called here and again in the scroll check, which uses the item count of
        // whatever adapter it returns at that moment.
        mRecyclerView.setAdapter(getAdapter());
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has settled on the final item: with 20 items, position
                // 19 + 1 == 20 triggers it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == getAdapter().getItemCount()) {
                    if (!loading) {
                        handler.sendEmptyMessage(HANDLER_MESSAGE_START_LEAD_MORE);
                        // Set at once instead of waiting for the queued LOAD_MOREING, so an idle
                        // event that arrives before that message runs cannot start a second load.
                        loading = true;
                        handler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_MOREING);
                        try {
                            onLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure thrown during the call clears the flag and queues
                            // STOP_LEAD_MORE, so the next scroll to the end can try again.
                            Message msg = Message.obtain();
                            msg.what = HANDLER_MESSAGE_STOP_LEAD_MORE;
                            handler.sendMessage(msg);
                            loading = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so the idle check sees the latest position; it
                // stays 0 until the first scroll.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        return contentView;
    }

    protected abstract RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter();
}
