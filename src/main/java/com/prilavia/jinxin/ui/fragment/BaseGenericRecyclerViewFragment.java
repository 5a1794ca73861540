/*
 * Swipe-refresh list scaffold built on GenericFragment, with the same layout, message codes and
 * refresh and load-more defaults as BaseRecyclerViewFragment. It builds no views itself and leaves
 * them to subclasses through initView and getAdapter. onRefresh and onLoadMore post messages to a
 * Handler that toggles the refresh spinner and the loading flag.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.i.RecyclerViewRefreshListener;

public abstract class BaseGenericRecyclerViewFragment<T> extends GenericFragment implements RecyclerViewRefreshListener {


    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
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
     * Created with the fragment, so it runs on the creating thread's looper and handles messages
     * in order after the current callback returns. REFRESHING shows the spinner, STOP_REFRESH
     * hides it, and LOAD_MOREING and STOP_LEAD_MORE set and clear loading. The START codes do
     * nothing.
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
        // The codes are read from BaseRecyclerViewFragment, whose values match this class's own:
        // 65, 66 and 67.
        handler.sendEmptyMessage(BaseRecyclerViewFragment.HANDLER_MESSAGE_START_REFRESH);
        handler.sendEmptyMessage(BaseRecyclerViewFragment.HANDLER_MESSAGE_REFRESHING);
        // The messages are handled in order, so by default the spinner is shown and then hidden
        // right away.
        Message msg = Message.obtain();
        msg.what = BaseRecyclerViewFragment.HANDLER_MESSAGE_STOP_REFRESH;
        handler.sendMessage(msg);
    }

    /**
     * Package-private; in this class it changes only in the handler.
     */
    boolean loading;

    @Override
    public void onLoadMore() {
        // Only queues STOP_LEAD_MORE, which clears loading.
        Message msg = Message.obtain();
        msg.what = BaseRecyclerViewFragment.HANDLER_MESSAGE_STOP_LEAD_MORE;
        handler.sendMessage(msg);
    }

    protected abstract void initView(View contentView);

    protected abstract RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter();
}
