/*
 * Inflates application_layout, looks up the back button and title, and registers itself as the
 * button's click listener. onClick matches no ids, so taps on the button have no effect.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;

public class ApplicationActivity extends GenericActivity implements View.OnClickListener {
    ImageButton backIv;
    TextView title;

    @Override
    protected int getContentViewResId() {
        return R.layout.application_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backIv = (ImageButton) findViewById(R.id.backIv);
        title = (TextView) findViewById(R.id.main_title);
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
