/*
 * Shows recording loudness by revealing a clipped image between a floor level and full.
 * animateStart plays a short up-and-down pulse, then hands over to animatePressure, which reads
 * the recorder's amplitude, converts it to decibels and a clip level and animates there. Each
 * animation's end calls animatePressure again, so the loop keeps polling while the recorder
 * reports state 3 and stops by itself otherwise. setLevel records the shown level so every step
 * starts where the last one ended.
 */
package com.prilavia.jinxin.widget.recorder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.recorder.SoundRecorder;

public class SoundPressureView extends ImageView {
	
	/**
	 * ClipDrawable levels, where 10000 shows the whole image; MIN_LEVEL is the lowest level the
	 * pressure loop sets.
	 */
	private static final int MAX_LEVEL = 10000;
	private static final int MIN_LEVEL = 3160;
	
	private static final long START_DURATION = 460;
	private static final long PRESSURE_DURATION = 300;
	
	/**
	 * With this gain an amplitude of about 126.5 maps to 0 dB and about 12649 to 40 dB, the top of
	 * the scale.
	 */
	private static final double GAIN = 2500.0 / Math.pow(10, 5.5); // 增益大小
	
	/**
	 * Starts at 0 until the first setLevel; animateStart ends at MIN_LEVEL before the loop begins.
	 */
	private int level;
	private ClipDrawable pressureDrawable;
	private SoundRecorder soundRecorder;
	
	public SoundPressureView(Context context) {
		this(context, null);
	}

	public SoundPressureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SoundPressureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setBackgroundResource(R.drawable.sound_recording_bg);
		
		setImageResource(R.drawable.sound_preasure_clip);
		// The cast needs the image resource to be a clip drawable, whose level setLevel then
		// drives directly.
		pressureDrawable = (ClipDrawable) getDrawable();
	}
	
	public void setSoundRecorder(SoundRecorder soundRecorder) {
		this.soundRecorder = soundRecorder;
	}
	
	public void animateStart() {
		ValueAnimator animator = ValueAnimator.ofInt(MIN_LEVEL, MAX_LEVEL, MIN_LEVEL);
		animator.setDuration(START_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setLevel((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				animatePressure();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		animator.start();
	}

	public void animatePressure() {
		// state 3: recorder is recording
		if (soundRecorder != null
				&& soundRecorder.getSrState() == 3) {
			double amp = getAmplitude();
			int level;
			long duration = 0;
			if (amp > 0) {
				double db = soundDb(amp);
				double per = db / 40;
				// Maps 0 to 40 dB linearly onto the level range, then clamps; e.g. amplitude 1265
				// gives 20 dB, per 0.5 and level 3160 + 6840 x 0.5 = 6580.
				level = (int) (MIN_LEVEL + (MAX_LEVEL - MIN_LEVEL) * per);
				level = Math.min(Math.max(level, MIN_LEVEL), MAX_LEVEL);
				// Time scales with the distance moved, 300 ms for a full sweep, using truncating
				// long division: 3160 to 6580 is 3420 steps and takes 150 ms.
				duration = PRESSURE_DURATION * Math.abs(this.level - level) / (MAX_LEVEL - MIN_LEVEL);
			} else {
				// Silence or a failed read lowers the level by 100 per step with zero duration, so
				// it falls quickly toward the floor.
				level = Math.max(this.level - 100, MIN_LEVEL);
			}
			ValueAnimator animator = ValueAnimator.ofInt(this.level, level);
			animator.setDuration(duration);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setLevel((Integer) animation.getAnimatedValue());
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Chaining on the end means the next amplitude read waits until this animation
					// has finished.
					animatePressure();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
			});
			animator.start();
		}
	}
	
	public double getAmplitude() {  
        double amp = 0;
        if (soundRecorder != null
        		&& soundRecorder.getSrState() == 3) {
            // Any exception while reading is treated as silence and returns 0.
            try {
            	amp = soundRecorder.getMaxAmplitude();
            } catch (Exception e) {
				
			}
        }
        return amp;  
    }
	
	public double soundDb(double amp) {
        // Amplitudes below about 126.5 give negative dB, which animatePressure clamps to
        // MIN_LEVEL; it only calls this with positive amplitude, so log10 never sees 0.
        return 20 * Math.log10(GAIN * amp);
    }
	
	public void setLevel(int level) {
		// Stored before applying so the next pressure step animates from the level currently
		// shown.
		this.level = level;
		pressureDrawable.setLevel(level);
	}
}
