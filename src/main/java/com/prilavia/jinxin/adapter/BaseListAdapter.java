package com.prilavia.jinxin.adapter;

import android.widget.BaseAdapter;

/**
 * 基础ListAdapter
 */
public abstract class BaseListAdapter extends BaseAdapter {

}
