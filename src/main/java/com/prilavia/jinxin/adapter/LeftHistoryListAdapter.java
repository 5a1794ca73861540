/*
 * Shows a list of StudioBean as rows with a logo, a name and a description, using the
 * left_history_item_layout layout. Rows follow the view-holder pattern: a new row's subviews are
 * looked up once and stored as its tag, and a recycled row gets them back from that tag, so each
 * getView call only rebinds the three fields. The logo is loaded through Utils.displayImage with
 * placeholder and cache options built once in the constructor, where the shared request queue is
 * also fetched.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class  LeftHistoryListAdapter extends BaseListAdapter{
	List<StudioBean> lists;
	Context mContext;
	LayoutInflater inflater;
	private DisplayImageOptions options;
    RequestQueue queue;

	public LeftHistoryListAdapter(List<StudioBean> lists, Context context) {
		this.lists = lists;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// The same drawable covers loading, an empty URI and failure, and caching in memory and on
		// disk lets a row that scrolls back into view reuse an already loaded logo.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_preview_loading)
		.showImageForEmptyUri(R.drawable.pic_preview_loading)
		.showImageOnFail(R.drawable.pic_preview_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		queue = JinXinApplication.getRequestQueue(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		RelativeLayout layout;
		RoundedImageView logoView;
		TextView  title;
		TextView describtion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// convertView is null only for a fresh row; the tag set in this branch is what makes the
		// cast in the else branch valid.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.left_history_item_layout, null);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.open_sutdio_item_layout);
			viewHolder.logoView = (RoundedImageView) convertView.findViewById(R.id.open_studio_item_head);
			viewHolder.title = (TextView) convertView.findViewById(R.id.open_studio_item_title);
			viewHolder.describtion = (TextView) convertView.findViewById(R.id.open_studio_item_desc);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, because a recycled row still shows the previous
		// item's values.
		Utils.displayImage(lists.get(position).getLogoUrl(), viewHolder.logoView, options);
		viewHolder.title.setText(lists.get(position).getName());
		viewHolder.describtion.setText(lists.get(position).getDescription());
		return convertView;
	}
}
