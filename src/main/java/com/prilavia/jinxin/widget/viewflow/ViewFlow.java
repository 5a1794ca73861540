/*
 * Lays every adapter item side by side as a full-size child, one view width apart, and pages
 * between them by scrolling this view horizontally. currentScreen is the selected index, and once
 * motion settles scrollX equals currentScreen times the width. A drag scrolls directly; on
 * release, snapToScreen picks a screen and starts the Scroller, whose steps computeScroll applies
 * frame by frame. Each change of screen calls switched(), which tells the ViewSwitchListener and
 * the FlowIndicator, and the indicator also receives every scroll change.
 */
package com.prilavia.jinxin.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal flow of the adapter's views, one screen each: a swipe or fling moves to the next or
 * previous one and tells the ViewSwitchListener and the FlowIndicator.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second, since the tracker is read in units of 1000 ms. Above it, a
	 * release moves one screen however far the drag got.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	/**
	 * Index of the selected child, kept within 0..childCount-1 by resetViews and snapToScreen, and
	 * 0 when there are no children.
	 */
	private int currentScreen;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private int touchSlop;
	private boolean dragging;
	private ViewSwitchListener viewSwitchListener;
	private FlowIndicator indicator;

	/**
	 * Any data change rebuilds every child, because views are never recycled.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		currentScreen = 0;
		resetViews();
	}

	/**
	 * Creates every item at once with no convertView, so all items live as children at the same
	 * time. The current index is then clamped into the new range: showing screen 4 when the
	 * adapter shrinks to 3 items moves it to 2, and with no items the max brings it to 0.
	 */
	private void resetViews() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			}
		}
		currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
		requestLayout();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public View getSelectedView() {
		return currentScreen < getChildCount() ? getChildAt(currentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentScreen;
	}

	@Override
	public void setSelection(int position) {
		// Positions outside the adapter are ignored silently.
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		// Stops any running snap so it cannot carry scrollX away from the jump.
		scroller.forceFinished(true);
		currentScreen = position;
		// Jumps without animation. Before the first layout getWidth() is 0, so this scrolls to 0,
		// and onLayout applies currentScreen times the width once the size is known.
		scrollTo(position * getWidth(), 0);
		// Listeners are notified even when position equals the current screen.
		switched();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
		// The indicator is handed this flow straight away, so a null indicator fails here.
		indicator.setViewFlow(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is forced to exactly this view's size, so each screen is one full page.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at i times the width in flow coordinates; paging only scrolls this view
			// and never moves the children.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Re-aligns scrollX when the size changes. For example, if the width changes from 480 to
		// 800 px, screen 2 moves from scrollX 960 to 1600.
		if (changed) {
			scrollTo(currentScreen * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no children there is nothing to page, and returning false lets the touch go
		// elsewhere.
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running snap where it is.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later screens.
			int deltaX = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			// Scrolling is clamped between the first and the last screen, so nothing scrolls past
			// either end; 3 screens 480 px wide allow 0..960.
			int max = (getChildCount() - 1) * getWidth();
			int target = Math.max(0, Math.min(max, getScrollX() + deltaX));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int screen;
			// A positive velocity (finger moving right) goes back one screen and a negative one
			// goes forward, but only when that neighbour exists. Otherwise the nearest screen
			// wins: width 480 and scrollX 700 give (700 + 240) / 480 = 1.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				screen = currentScreen - 1;
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				screen = currentScreen + 1;
			} else {
				// The screen that covers most of the view.
				screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			}
			snapToScreen(screen);
			// The tracker goes back to the pool after every gesture and a new one is obtained on
			// the next touch.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Clamps the target, then animates from the current scroll to screen times width at 2 ms per
	 * pixel, so 240 px away takes 480 ms. Listeners hear of the switch at once, before the
	 * animation ends, and only if the index changed.
	 */
	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		boolean changed = screen != currentScreen;
		currentScreen = screen;
		int delta = screen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (changed) {
			switched();
		}
	}

	private void switched() {
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(getSelectedView(), currentScreen);
		}
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), currentScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step scrolls and asks for another frame until the Scroller
		// reports it is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		// Every scroll is forwarded, each drag step and animation frame included, so the indicator
		// can follow positions between screens.
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	/**
	 * Told when the flow has settled on another view.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
