/*
 * Shows a voice message row with a speaker icon, a duration label and a progress bar, built from
 * one of two layouts chosen by a styleable attribute. setFile switches the row from the progress
 * bar to icon and label, setTimeLength fills the label, and start and stop swap the icon between
 * an animated frame list and a static frame matching the orientation.
 */
package com.prilavia.jinxin.widget.recorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;

import java.io.File;

public class SoundPlayBar extends RelativeLayout {
	
	/**
	 * Values of styleable attribute index 0, selecting the layout and icon set.
	 */
	private static final int LEFT_RIGHT = 0;
	private static final int RIGHT_LEFT = 1;
	
	private long timeLength;
	private File file;
	
	private LinearLayout container;
	
	private ImageView soundPlayIv;
	private TextView timeLengthTv;
	private ProgressBar progressBar;
	private int orientation;
	
	private AnimationDrawable aniDrawable;
	
	public SoundPlayBar(Context context) {
		this(context, null);
	}

	public SoundPlayBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SoundPlayBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SoundPlayBar);
		
		orientation = ta.getInt(0, 0);
		
		ta.recycle();
		
		if(orientation == LEFT_RIGHT){
			// Inflated with no parent and then added through addView, so layout_ attributes on the
			// layout's root are not applied.
			container = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.sound_play_bar_left, null);
		}else if(orientation == RIGHT_LEFT){
			container = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.sound_play_bar_right, null);
		}
		
		soundPlayIv = (ImageView) container.findViewById(R.id.soundPlayIv);
		timeLengthTv = (TextView) container.findViewById(R.id.timeLengthTv);
		progressBar = (ProgressBar) container.findViewById(R.id.progressBar);
		
		addView(container);
	}
	
	public void setFile(File file) {
		// A null file is ignored and leaves the views unchanged.
		if (file != null) {
			this.file = file;
			soundPlayIv.setVisibility(View.VISIBLE);
			timeLengthTv.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	public File getFile() {
		return file;
	}
	
	public void setTimeLength(long timeLength){
		if(timeLength > 0){
			this.timeLength = timeLength;
			// Milliseconds become whole seconds by truncation, and anything under one second shows
			// 1"; e.g. 400 gives 1" and 2500 gives 2".
			int tm = (int) (timeLength / 1000);
			if(tm == 0){
				timeLengthTv.setText("1\"");
			}else{
				timeLengthTv.setText(String.valueOf(tm) + "\"");
			}
		}
	}
	
	public long getTimeLength() {
		return timeLength;
	}
	
	public boolean isRunning() {
		return aniDrawable != null ? aniDrawable.isRunning() : false;
	}
	
	public void start() {
		if (orientation == LEFT_RIGHT) {
			soundPlayIv.setImageResource(R.drawable.msg_incoming_sp_anim);
		} else if (orientation == RIGHT_LEFT) {
			soundPlayIv.setImageResource(R.drawable.msg_outgoing_sp_anim);
		}
		// The image resource must be an animation list for this cast; the started drawable is kept
		// so stop and isRunning can reach it.
		aniDrawable = (AnimationDrawable) soundPlayIv.getDrawable();
		aniDrawable.start();
	}

	public void stop() {
		if (aniDrawable != null) {
			aniDrawable.stop();
			// Dropping the reference makes isRunning false and turns a repeated stop into a no-op.
			aniDrawable = null;
			if (orientation == LEFT_RIGHT) {
				soundPlayIv.setImageResource(R.drawable.msg_incoming_sp_action_3);
			} else if (orientation == RIGHT_LEFT) {
				soundPlayIv.setImageResource(R.drawable.msg_outgoing_sp_action_3);
			}
		}
	}
}
