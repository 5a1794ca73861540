/*
 * Custom view with one value clamped to 0..100. setCurrentValue stores it and redraws.
 * onTouchEvent maps the finger's x to a value through the same setter. onDraw paints the grey
 * track, a blue rounded fill as wide as the value's share of the width, and the percentage text.
 * It measures to the width offered and 24 dp high.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Download progress bar of the update screen: a rounded track filled up to the current value (0 to
 * 100) with the percentage written in the middle. With touch enabled, dragging sets the value.
 */
public class UpdateProgressWidget extends View {

	private static final int MAX = 100;

	private int currentValue;
	private boolean touchEnabled = true;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public UpdateProgressWidget(Context context) {
		this(context, null);
	}

	public UpdateProgressWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UpdateProgressWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		trackPaint.setColor(Color.parseColor("#FFE0E0E0"));
		progressPaint.setColor(Color.parseColor("#FF1E88E5"));
		textPaint.setColor(Color.parseColor("#FF212121"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/** Values outside 0 to 100 are held at the nearer end. */
	public void setCurrentValue(int value) {
		currentValue = Math.max(0, Math.min(MAX, value));
		invalidate();
	}

	public int getCurrentValue() {
		return currentValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without touch, or before the view has a width, which is divided by below, the event is
		// left unhandled.
		if (!touchEnabled || getWidth() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// x as a share of the width: at width 400, x 150 gives 37 after truncation; an x left
			// of the view gives a negative value that setCurrentValue raises to 0.
			setCurrentValue((int) (event.getX() * MAX / getWidth()));
			return true;
		default:
			// Other actions are consumed too, so the view keeps the rest of the gesture.
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (24 * getResources().getDisplayMetrics().density);
		// getDefaultSize takes the full size offered for both exact and at-most specs.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2f;
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// e.g. a value of 37 on a 400 px view fills 148 px; at 0 the fill has no width.
		rect.set(0, 0, w * currentValue / MAX, h);
		canvas.drawRoundRect(rect, radius, radius, progressPaint);
		// Shifts the baseline by half of ascent plus descent, so the text is centred vertically on
		// h / 2.
		float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(currentValue + "%", w / 2f, baseline, textPaint);
	}
}
