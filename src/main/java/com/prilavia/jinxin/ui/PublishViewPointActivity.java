/*
 * Collects a free-text viewpoint and returns it to the calling screen. The finish button puts
 * non-empty text under "viewPointText" with RESULT_OK and closes the screen, and the back button
 * just closes it.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;

public class PublishViewPointActivity extends GenericActivity implements View.OnClickListener {
	private TextView title;
	private ImageButton backIv;
	private TextView mainRightTv;
	private EditText viewpointEt;

	@Override
	protected int getContentViewResId() {

		return R.layout.publist_activity_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		backIv = (ImageButton) findViewById(R.id.backIv);
		mainRightTv = (TextView) findViewById(R.id.mainRightTv);
		title = (TextView) findViewById(R.id.main_title);
		viewpointEt = (EditText) findViewById(R.id.viewpointEt);
		title.setText(R.string.publishViewPoint);
		mainRightTv.setText(R.string.finish);
		backIv.setVisibility(View.VISIBLE);

		mainRightTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backIv:
				finish();
				break;
			case R.id.mainRightTv:
				// With empty text no result is set, so the caller receives Android's default
				// canceled result and no data.
				if (viewpointEt.getText() != null && !("".equals(viewpointEt.getText().toString()))) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("viewPointText", viewpointEt.getText().toString());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
		}
	}
}
