/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView as the app's callers knew it:
 * a locally changed copy of the Android-PullToRefresh list that also reports size changes of its list
 * (OnSizeChangedListener, setOnSizeChangedListener). The served 2.1.1 apklib has no such members, so
 * android-prep.sh leaves the apklib's copy out and this own class, built on the apklib's
 * PullToRefreshAdapterViewBase, takes its place. The loading layouts stay outside the list (the
 * base class's own header and footer), and the list gets the id android.R.id.list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /** Told when the list inside changes size, e.g. when the soft keyboard opens or closes. */
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener onSizeChangedListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    /**
     * The app's callers start a load with setRefreshing(true) and wait for onRefresh/onPullDownToRefresh,
     * as the library's later sources do (callRefreshListener once the header has scrolled in); the served
     * 2.1.1 tells its listener only after a pull gesture. The listener fields are private there.
     */
    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (getState() == State.MANUAL_REFRESHING) {
            post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    try {
                        Object listener = listener("mOnRefreshListener");
                        Object listener2 = listener("mOnRefreshListener2");
                        if (listener != null) {
                            ((OnRefreshListener<ListView>) listener).onRefresh(PullToRefreshListView.this);
                        } else if (listener2 != null && getCurrentMode() == Mode.PULL_FROM_END) {
                            ((OnRefreshListener2<ListView>) listener2).onPullUpToRefresh(PullToRefreshListView.this);
                        } else if (listener2 != null) {
                            ((OnRefreshListener2<ListView>) listener2).onPullDownToRefresh(PullToRefreshListView.this);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    private Object listener(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(this);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context, attrs);
        lv.setId(android.R.id.list);
        // As in the library (ptrListViewExtrasEnabled, on by default) the list holds the loading
        // header as its first row; the app's callers count it in item positions (MINPOSITION, position-1).
        lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return lv;
    }

    protected class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (onSizeChangedListener != null) {
                onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
            }
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
