/*
 * Feedback screen that only supplies its layout resource to BaseActivity; its initViews binds
 * nothing.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;

import com.prilavia.jinxin.R;

/**
 * 功能描述: 建议反馈
 */
public class FeedBackActivity extends BaseActivity {
    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_feed_back;
    }

}
