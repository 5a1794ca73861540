/*
 * Popup with one text placed next to a view. The static current and currentId, shared by all
 * instances, record the bubble on screen; show closes that bubble first and opens this one only if
 * it is not a second tap on the same id.
 */
package com.prilavia.jinxin.widget.bubleDialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavia.jinxin.R;

/**
 * Bubble with a short help text next to the view that was tapped. Only one bubble shows at a time:
 * a new one closes the last, and tapping the same item (same id) again just closes it.
 */
public class HelpPopupWindow extends PopupWindow {

	/** Bubble above the anchor. */
	public static final int ABOVE = 0;
	/** Bubble below the anchor. */
	public static final int BELOW = 1;

	/**
	 * The bubble now showing, or null; set only by show.
	 */
	private static HelpPopupWindow current;
	private static int currentId;

	private final int direction;
	private final int id;
	private final View anchor;

	public HelpPopupWindow(int direction, int id, View anchor, String text) {
		super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.help_popup_window, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.direction = direction;
		this.id = id;
		this.anchor = anchor;
		((TextView) getContentView().findViewById(R.id.help_popup_text)).setText(text);
		setOutsideTouchable(true);
		setFocusable(false);
		// A transparent background, so only the inflated layout's own look shows.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void show() {
		// Worked out before the dismiss below, because dismissing ends isShowing.
		boolean sameItem = current != null && current.isShowing() && currentId == id;
		if (current != null && current.isShowing()) {
			current.dismiss();
		}
		current = null;
		if (sameItem) {
			return;
		}
		View content = getContentView();
		// Measured unconstrained so its width and height are known before it is shown, for the
		// position below.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// Centred on the anchor, e.g. an 80 px wide anchor at x 100 and a 120 px bubble: x 80.
		int x = location[0] + anchor.getWidth() / 2 - content.getMeasuredWidth() / 2;
		// ABOVE puts the bubble's bottom edge on the anchor's top; any other direction puts its
		// top on the anchor's bottom.
		int y = direction == ABOVE ? location[1] - content.getMeasuredHeight()
				: location[1] + anchor.getHeight();
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		current = this;
		currentId = id;
	}
}
