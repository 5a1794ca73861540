/*
 * Measures the view at its given width and at a height scaled from the drawable's intrinsic size;
 * without a drawable of positive size, or with an unspecified width, it measures as a plain
 * ImageView.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and a height that keeps its image's proportions, so a
 * loaded picture shows whole at full width.
 */
public class AutoSizeImageView extends ImageView {

	public AutoSizeImageView(Context context) {
		super(context);
	}

	public AutoSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
			// e.g. 720 wide with a 600x200 picture gives 240 high.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			// The height spec is not consulted in this branch, so the view can be taller than its
			// parent offered; the integer division rounds the height down.
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
