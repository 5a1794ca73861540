/*
 * Subclass of the library's RoundedImageView that adds nothing; each constructor passes its
 * arguments to the library's matching one, so layouts can name it by the app's package.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded (head) image of the app's layouts; the drawing is the library's.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
