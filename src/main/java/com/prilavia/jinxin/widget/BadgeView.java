package com.prilavia.jinxin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small red count badge (unread messages, applications) with white text.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A layout that gives the badge its own background keeps it, with its own text style.
		if (getBackground() != null) {
			return;
		}
		// Sizes are in dp turned into pixels: at density 2 the corner radius is 20 px, the minimum
		// width 36 px and the side padding 10 px.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#FFE53935"));
		background.setCornerRadius(10 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setMinWidth((int) (18 * density));
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
	}
}
