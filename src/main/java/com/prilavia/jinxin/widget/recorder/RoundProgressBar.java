/*
 * Draws a stadium-shaped outline (two half circles joined by straight bars) as a track and fills
 * it along its length as progress grows. onSizeChanged turns the view size into a total path
 * length and the cut points between five segments, and onDraw maps the current progress onto them.
 * animateProgress drives progress linearly from 0 to that length with a ValueAnimator; pause
 * cancels it, resume builds a new one for the time left, and played time is summed across pauses.
 * Progress is in pixels of path length, and max is 0 until onSizeChanged has run.
 */
package com.prilavia.jinxin.widget.recorder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.prilavia.jinxin.R;

public class RoundProgressBar extends RelativeLayout {
	private int parentWidth;
	private int parentHeight;
	private int backgroundColor;//背景色
	private int progressColor;//进度条颜色
	private float strokeWidth;//进度条线宽
	private ValueAnimator animator;
	private float max;
	private float progress;
	private RoundProgressAnimationListener listener;
	/**
	 * Length of a circle whose diameter is the view height; the two end arcs together make one
	 * such circle.
	 */
	private double circumference;
	
	
	/**
	 * 左右半圆半径
	 */
	private float arcRadius; 
	
	/**
	 * 上下矩形宽度
	 */
	private float rectWidth;
	/**
	 * Angles and bar edges of the filled part, recomputed from progress on every draw.
	 */
	private float leftTopSweepAngle;
	private float topRight;  
	private float rightSweepAngle;
	private float bottomLeft;
	private float leftBottomSweepAngle;
		
	/**
	 * Cumulative path lengths where each segment ends, in drawing order: left-top quarter arc, top
	 * bar, right half arc, bottom bar; the left-bottom quarter arc runs from bottomSection to max.
	 */
	private float leftTopSection;
	private float topSection;
	private float rightSection;
	private float bottomSection;
	
	//画非进度矩形的矩形
	private RectF leftRectF,rightRectF,topRectF,bottomRectF;
	//画进度矩形的矩形
	private RectF tpRectF,bpRectF;
	
	private Paint arcBackgroundPaint,arcProgressPaint;
	private Paint rectBackgroundPaint,rectProgressPaint;	
	private long duration;	
	/**
	 * Elapsed time of the most recently cancelled run, used by resume to shorten the next run.
	 */
	private long currentPlayTime;
	/**
	 * Milliseconds summed over cancelled runs; cleared when a run reaches its end value.
	 */
	private long playTime;
	private boolean paused = false;
	
	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// ViewGroups skip onDraw by default; without this the track is never drawn.
		setWillNotDraw(false);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		
		// Styleable attributes are read by index: 0 track colour, 1 progress colour, 2 stroke
		// width with a 2 px default.
		backgroundColor = ta.getColor(0, Color.parseColor("#34000000"));
		progressColor = ta.getColor(1, Color.parseColor("#ff0079ff"));
		strokeWidth = ta.getDimension(2, 2);
		
		ta.recycle();
		
		//弧形背景
		arcBackgroundPaint = new Paint();
		arcBackgroundPaint.setAntiAlias(true);
		arcBackgroundPaint.setColor(backgroundColor);
		arcBackgroundPaint.setStyle(Paint.Style.STROKE);
		arcBackgroundPaint.setStrokeWidth(strokeWidth);
		//弧形进度
		arcProgressPaint = new Paint();
		arcProgressPaint.setAntiAlias(true);
		arcProgressPaint.setColor(progressColor);
		arcProgressPaint.setStyle(Paint.Style.STROKE);
		arcProgressPaint.setStrokeWidth(strokeWidth);
		
		//矩形背景
		rectBackgroundPaint = new Paint();
		rectBackgroundPaint.setAntiAlias(true);
		// Bar paints keep the FILL style because the straight parts are drawn as rectangles
		// strokeWidth tall, not as stroked lines.
		rectBackgroundPaint.setColor(backgroundColor);
		//矩形进度
		rectProgressPaint = new Paint();
		rectProgressPaint.setAntiAlias(true);
		rectProgressPaint.setColor(progressColor);
		
		tpRectF = new RectF();
		bpRectF = new RectF();
	}
	
	/**
	 * 主要用于设置进度条的宽高
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		parentWidth = w;
		parentHeight = h;
		
		arcRadius = parentHeight / 2f;
		rectWidth = parentWidth - parentHeight;
		
		// Arc bounds are height-by-height squares at each end, inset by half the stroke so the
		// stroked curve stays inside the view.
		leftRectF = new RectF(strokeWidth/2, strokeWidth/2, 
				parentHeight - strokeWidth/2, parentHeight - strokeWidth/2);
		rightRectF = new RectF(rectWidth + strokeWidth/2, strokeWidth/2, 
				parentWidth - strokeWidth/2, parentHeight - strokeWidth/2);
		
		// Bars are strokeWidth tall, flush with the top and bottom edges, and span the gap between
		// the two arc centres.
		topRectF = new RectF(arcRadius, 0, arcRadius + rectWidth, strokeWidth);
		bottomRectF = new RectF(arcRadius, parentHeight - strokeWidth, 
				arcRadius + rectWidth , parentHeight);
		
		circumference = Math.PI * parentHeight;
		// Example: a 300x100 view gives arcRadius 50, rectWidth 200, circumference about 314.16
		// and max about 714.16.
		max = (float) (circumference + rectWidth * 2);
				
		// With that example the cut points are about 78.54, 278.54, 435.62 and 635.62.
		leftTopSection = (float) (circumference / 4);
		topSection = leftTopSection + rectWidth;
		rightSection = topSection + (float) (circumference / 2);
		bottomSection = rightSection + rectWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		//画非进度条弧
		canvas.drawArc(leftRectF, 90, 180, false, arcBackgroundPaint);
		//画非进度条矩形
		canvas.drawRect(topRectF, rectBackgroundPaint);
		//画非进度条弧
		canvas.drawArc(rightRectF, 270, 180, false, arcBackgroundPaint);
		//画非进度条矩形
		canvas.drawRect(bottomRectF, rectBackgroundPaint);
		
		// Reset to an empty fill; a zero-width bar draws nothing.
		leftTopSweepAngle = 0;
		topRight = arcRadius;
		rightSweepAngle = 0;
		bottomLeft = arcRadius + rectWidth;
		leftBottomSweepAngle = 0;
		
		// Each branch fills every earlier segment fully and the current one in proportion; in the
		// example, progress 178.54 lands in the top bar and puts its right edge at 50 + 100 = 150.
		if(progress < leftTopSection){
			leftTopSweepAngle = (progress / leftTopSection) * 90;
		}else if(progress >= leftTopSection && progress < topSection){
			leftTopSweepAngle = 90;
			topRight = arcRadius + (progress - leftTopSection);
		}else if(progress >= topSection && progress < rightSection){
			leftTopSweepAngle = 90;
			topRight = arcRadius + rectWidth;
			rightSweepAngle = (float) (((progress - topSection)/(circumference / 2)) * 180);
		}else if(progress >= rightSection && progress < bottomSection){
			leftTopSweepAngle = 90;
			topRight = arcRadius + rectWidth;
			rightSweepAngle = 180;
			// The bottom bar fills from right to left, so its left edge moves toward arcRadius as
			// progress grows.
			bottomLeft = arcRadius + (rectWidth - (progress - rightSection));
		}else if(progress >= bottomSection && progress < max){
			leftTopSweepAngle = 90;
			topRight = arcRadius + rectWidth;
			rightSweepAngle = 180;
			bottomLeft = arcRadius;
			leftBottomSweepAngle = (float) (((progress - bottomSection)/(circumference / 4)) * 90);
		}else{
			leftTopSweepAngle = 90;
			topRight = arcRadius + rectWidth;
			rightSweepAngle = 180;
			bottomLeft = arcRadius;
			leftBottomSweepAngle = 90;
		}
		
		// Fill starts at the left end's midpoint (180 degrees) and runs clockwise: up the left
		// arc, along the top, round the right arc, back along the bottom, then from 90 degrees up
		// to close the loop.
		canvas.drawArc(leftRectF, 180, leftTopSweepAngle, false, arcProgressPaint);
		
		tpRectF.set(arcRadius, 0, topRight, strokeWidth);
		canvas.drawRect(tpRectF, rectProgressPaint);
		
		canvas.drawArc(rightRectF, 270, rightSweepAngle, false, arcProgressPaint);
		
		bpRectF.set(bottomLeft, parentHeight - strokeWidth, 
				arcRadius + rectWidth , parentHeight);
		canvas.drawRect(bpRectF, rectProgressPaint);
		
		canvas.drawArc(leftRectF, 90, leftBottomSweepAngle, false, arcProgressPaint);
	}

	public void animateProgress(long duration) {
		animateProgressTo(0, max, duration);
	}
		
	private void animateProgressTo(float start, float end, long duration) {
		
		// Kept so resume can compute the time left; resume passes the remaining time back in here,
		// so after a resume it holds only the length of the current run.
		this.duration = duration;
		
		animator = ValueAnimator.ofFloat(start, end);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgress((Float)animation.getAnimatedValue());
				if (listener != null) {
					listener.onAnimationProgress(progress);
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onAnimationStart();
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				// ValueAnimator.cancel also ends the animation, so this runs after pause and stop
				// too; playTime is cleared only when progress actually reached end, while
				// listeners get onAnimationEnd in every case.
				if(progress == end){
					playTime = 0;
				}
				
				if (listener != null) {
					listener.onAnimationEnd();
				}
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				// Captures where the fill stopped and adds this run's elapsed time to playTime.
				setProgress((Float) ((ValueAnimator)animation).getAnimatedValue());
				
				currentPlayTime = ((ValueAnimator)animation).getCurrentPlayTime();
				
				playTime += currentPlayTime;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		
		animator.start();
	}
	
	public boolean isRunning(){
		return animator == null ? false : animator.isRunning();
	}
	
	public void pause() {
		// The paused flag stops a second pause from adding the same run's time twice.
		if (!paused && animator != null && animator.isRunning()) {
			paused = true;
			animator.cancel();
		}
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public void resume() {
		if (paused && animator != null) {
			paused = false;
			// Continues from the current progress with the time left, floored at 0: a 10000 ms run
			// paused at 3000 resumes with 7000; pausing 2000 ms later makes playTime 5000 and
			// resumes with 5000.
			animateProgressTo(getProgress(), max, duration - currentPlayTime > 0 ? duration - currentPlayTime : 0);
		}
	}
	
	public void stop(){
		// Unlike pause this leaves paused unchanged, so resume only continues if a pause came
		// before.
		if(animator != null){
			animator.cancel();
		}
	}
		
	public void setProgress(float progress) {
		// No clamping here; onDraw shows values at or above max as a full outline.
		this.progress = progress;
		invalidate();
	}
	
	public float getProgress() {
		return progress;
	}
	
	public float getMax() {
		return max;
	}
	
	public long getPlayTime(){
		return playTime;
	}
	
	public void setListener(RoundProgressAnimationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * onAnimationProgress receives the path length in pixels, comparable with getMax;
	 * onAnimationEnd also arrives on pause and stop.
	 */
	public static interface RoundProgressAnimationListener {
		public void onAnimationStart();
		public void onAnimationEnd();
		public void onAnimationProgress(float progress);
	}
}
