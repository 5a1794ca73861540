/*
 * Subclass of the library's SwitchButton that adds nothing; its constructors forward to the
 * library's, so layouts can use the app's class name.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of the settings screens; the drawing and dragging are the library's.
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
