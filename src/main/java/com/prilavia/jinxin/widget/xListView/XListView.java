/*
 * Adds a collapsible header above the list and a footer below it, and turns vertical drags into
 * refresh and load-more requests. The header is a wrapper LinearLayout whose inner content has its
 * height set directly: 0 hides it, and headerHeight, its natural height measured once, shows it in
 * full. onTouchEvent resizes that height while the list is at its top, tracks an upward pull at
 * the bottom in footerPull, and on release decides whether to start either request. refreshing and
 * loading hold until the caller ends them, and scroll events are relayed to a separately held
 * listener.
 */
package com.prilavia.jinxin.widget.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;

/**
 * ListView with pull-to-refresh and load-more: pulling the top down past the header's full height
 * and letting go asks the listener to refresh; with load-more on, a tap on the footer, or reaching
 * the end and pulling up, asks it for more. stopRefresh()/stopLoadMore() end those states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Pull distance is damped: the header grows by a third of the finger's move. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pulling up this far (px at density 1) beyond the end asks for more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no gesture is being tracked; onTouchEvent then starts from the event's own
	 * position, so the first delta is zero.
	 */
	private float lastY = -1;
	private IXListViewListener listener;
	/**
	 * The outside listener; the list keeps itself as its own scroll listener and relays to this
	 * one.
	 */
	private OnScrollListener scrollListener;

	private LinearLayout headerView;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View headerProgress;
	/**
	 * Natural height of the header content. It is both the threshold for a refresh and the height
	 * kept while refreshing.
	 */
	private int headerHeight;
	private boolean refreshing;

	private LinearLayout footerView;
	private TextView footerHint;
	private View footerProgress;
	private boolean pullLoadEnable;
	private boolean loading;
	private boolean footerAdded;
	/**
	 * Damped distance pulled upward while the last item is visible; reset on every release.
	 */
	private float footerPull;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// super is called directly because this class's own setOnScrollListener only stores the
		// outside listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = new LinearLayout(context);
		headerContent = inflater.inflate(R.layout.xlistview_header, headerView, false);
		headerView.addView(headerContent);
		headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		headerProgress = headerContent.findViewById(R.id.xlistview_header_progress);
		// Measured without constraints before being collapsed, so headerHeight holds the full
		// content height.
		headerContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = headerContent.getMeasuredHeight();
		// The header starts hidden.
		setHeaderHeight(0);
		// Added as not selectable and with no data.
		addHeaderView(headerView, null, false);

		footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progress);
		// A tap asks for more only when startLoadMore's checks allow it.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, last, before the adapter (older ListViews need that order).
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Turning load-more on also clears any load in progress and resets the footer to idle. Turning
	 * it off only hides the footer's first child and leaves the footer itself in the list.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			loading = false;
			footerView.getChildAt(0).setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			footerProgress.setVisibility(View.GONE);
		} else {
			footerView.getChildAt(0).setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	/**
	 * Always collapses the header and restores its idle text, whether or not a refresh was
	 * running.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
		}
		setHeaderHeight(0);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerProgress.setVisibility(View.GONE);
	}

	/**
	 * Resets the footer to idle but leaves it visible; the header is not touched.
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
		}
		footerPull = 0;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoading() {
		return loading;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights become 0, so dragging up past collapsed just keeps the header hidden.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		// The clamp turns negative layout values, such as WRAP_CONTENT, into 0.
		return Math.max(0, headerContent.getLayoutParams().height);
	}

	/**
	 * Pins the header at its full height, with progress showing, until stopRefresh is called.
	 */
	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		headerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// No second load starts while one is pending, and none starts during a refresh or while
		// load-more is off.
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footerHint.setText(R.string.xlistview_footer_hint_loading);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// While the first row is visible and no refresh is running, a downward move, or any
			// move while the header is already open, resizes the header. The event is consumed so
			// the list does not scroll as well.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Damped: a 90 px finger move changes the height by 50 px (90 / OFFSET_RADIO).
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// The hint switches to ready once the header passes its natural height, for
				// example above 120 px for a 120 px header.
				headerHint.setText(getHeaderHeight() > headerHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at its top while the header changes size.
				setSelection(0);
				return true;
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1
					&& deltaY < 0) {
				// deltaY is negative here, so footerPull grows. At density 2 the threshold is 100
				// px of damped pull, which takes 180 px of finger travel.
				footerPull -= deltaY / OFFSET_RADIO;
				footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture.
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// Letting go above the natural height starts a refresh; a smaller pull just
				// collapses the header.
				if (getHeaderHeight() > headerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// Uses the same threshold as the hint, so releasing while ready is shown asks for
			// more, subject to startLoadMore's checks.
			if (footerPull > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density) {
				startLoadMore();
			}
			footerPull = 0;
			break;
		}
		// The base ListView still gets every event except the header-resizing moves consumed
		// above, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * What the screen does when the list asks for new (onRefresh) or older (onLoadMore) items.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
