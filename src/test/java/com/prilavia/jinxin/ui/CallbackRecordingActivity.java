/*
 * Minimal GenericActivity subclass for tests. It shows a stock progress layout, builds no views,
 * and keeps every ResultData the helper callback delivers in a public list the test can read.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;

import java.util.ArrayList;
import java.util.List;

/** A screen as the app's screens are: a GenericActivity that keeps what its helper delivers. */
public class CallbackRecordingActivity extends GenericActivity {

    public final List<ResultData> results = new ArrayList<ResultData>();

    @Override
    protected int getContentViewResId() {
        return R.layout.progress_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void imServiceHelperCallback(ResultData resultData) {
        // The base class handles each result first, so an entry appears in the list only after
        // GenericActivity has processed it.
        super.imServiceHelperCallback(resultData);
        results.add(resultData);
    }
}
