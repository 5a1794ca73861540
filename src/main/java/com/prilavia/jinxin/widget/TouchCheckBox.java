/*
 * Custom view holding one checked flag. A finger lifted while the view is enabled toggles it
 * through setChecked, which redraws and notifies the listener, and onDraw paints either the ring
 * or the filled disc with a tick from that flag. It measures to 24 dp unless the parent's specs
 * say otherwise.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round check box drawn by hand: grey ring when off, green disc with a white tick when on. A tap
 * flips it and tells the listener.
 */
public class TouchCheckBox extends View {

	private static final int OFF_COLOR = Color.parseColor("#FFBDBDBD");
	private static final int ON_COLOR = Color.parseColor("#FF43A047");

	private boolean checked;
	private OnCheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tick = new Path();

	public TouchCheckBox(Context context) {
		this(context, null);
	}

	public TouchCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Clickable, so the view receives the whole gesture, including the ACTION_UP that toggles
		// it.
		setClickable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	/** Sets the state; the listener hears of it only when the state changes. */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
			if (listener != null) {
				listener.onCheckedChanged(this, checked);
			}
		}
	}

	public void toggle() {
		setChecked(!checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
			// Toggled before the super call, so click handling run by super.onTouchEvent sees the
			// new state.
			toggle();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 24 dp, e.g. 48 px at density 2; resolveSize keeps it unless the spec is exact or caps it
		// lower.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = Math.min(w, h) / 2f;
		// The stroke is an eighth of the radius but at least 2 px: a 48 px view has r 24 and
		// stroke 3.
		float stroke = Math.max(2f, r / 8f);
		paint.setStrokeWidth(stroke);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(ON_COLOR);
			canvas.drawCircle(w / 2f, h / 2f, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			tick.reset();
			// The tick points are fractions of r around the centre, so the tick scales with the
			// view.
			tick.moveTo(w / 2f - r * 0.5f, h / 2f);
			tick.lineTo(w / 2f - r * 0.1f, h / 2f + r * 0.4f);
			tick.lineTo(w / 2f + r * 0.5f, h / 2f - r * 0.35f);
			canvas.drawPath(tick, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(OFF_COLOR);
			// The radius is shrunk by half the stroke so the ring's outer edge stays inside the
			// view: 22.5 in the 48 px case.
			canvas.drawCircle(w / 2f, h / 2f, r - stroke / 2f, paint);
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View check, boolean isCheck);
	}
}
