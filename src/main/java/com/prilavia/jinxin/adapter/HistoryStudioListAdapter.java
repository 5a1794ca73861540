/*
 * Backs a list view with a caller-supplied list of StudioBean, reporting count and items straight
 * from that list and using each row's position as its id. The constructor prepares image display
 * options and takes the shared request queue and a MethodType. getView inflates
 * item_history_studio for each requested row.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HistoryStudioListAdapter extends BaseAdapter implements
		View.OnClickListener{
	private List<StudioBean> lists;
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
    private RequestQueue queue;
    private MethodType type;
	
	public HistoryStudioListAdapter(List<StudioBean> lists,Context context,MethodType type) {
		// The list is held by reference, so later changes the caller makes to it change what
		// getCount and getItem return.
		this.lists = lists;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// One loading drawable stands in while an image loads, when its URI is empty and when
		// loading fails. Decoded images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_preview_loading)
		.showImageForEmptyUri(R.drawable.pic_preview_loading)
		.showImageOnFail(R.drawable.pic_preview_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		// All adapter instances share one Volley request queue built from the application context.
		queue = JinXinApplication.getRequestQueue(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public StudioBean getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated afresh on each call, whatever convertView holds.
		convertView = inflater.inflate(R.layout.item_history_studio, null);
		StudioBean studioBean = lists.get(position);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout layout;
		RoundedImageView logoView;
		TextView  title;
		TextView describtion;
		ImageView addAtten;
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
}
