/*
 * Shows the about screen: initViews fills the version text from AndroidVersionUtil.getVersionName,
 * shows the back button and sets the title, and onClick finishes the activity when that button is
 * tapped.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.AndroidVersionUtil;

public class AboutActivity extends GenericActivity implements View.OnClickListener {
	ImageView backBtn;
	TextView titleTv;
	TextView version;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.about_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		version = (TextView) findViewById(R.id.about_version);
		version.setText(AndroidVersionUtil.getVersionName(this));
		backBtn = (ImageView) findViewById(R.id.backIv);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.main_title);
		titleTv.setText("关于金信");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			// Finishing returns to whichever activity is below this one in the back stack.
			finish();
			break;


		default:
			break;
		}
	}
}
