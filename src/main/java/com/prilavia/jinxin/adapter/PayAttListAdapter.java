/*
 * Lists StudioBean entries with a logo, name, description and a checkbox, and writes the checkbox
 * state back to each bean's isatten string, so the caller's list records which studios are ticked.
 * getView reuses recycled views through a ViewHolder tag, points the checkbox listener at the
 * current position, and then copies the bean's state into the checkbox.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PayAttListAdapter extends BaseListAdapter {

	private Context mContext;
	/**
	 * Held by reference, so ticks written into the beans are seen by whoever passed the list in.
	 */
	private List<StudioBean> lists;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public PayAttListAdapter(Context context, List<StudioBean> lists) {
		mContext = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_preview_loading)
				.showImageOnFail(R.drawable.pic_preview_loading)
				.showImageOnLoading(R.drawable.pic_preview_loading)
				.cacheInMemory(true).cacheOnDisk(true).build();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is only filled in here; it is attached to the view by the setTag call
			// further down.
			convertView = inflater.inflate(R.layout.pay_att_item_layout, null);
			holder = new ViewHolder();
			holder.logo = (RoundedImageView) convertView
					.findViewById(R.id.pay_att_item_logo);
			holder.discTv = (TextView) convertView
					.findViewById(R.id.pay_att_item_desc);
			holder.studioNameTv = (TextView) convertView
					.findViewById(R.id.pay_att_item_studioName);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.pay_att_item_cb);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Utils.displayImage(lists.get(position).getLogoUrl(), holder.logo, options);
		holder.discTv.setText(lists.get(position).getDescription());
		holder.studioNameTv.setText(lists.get(position).getName());
		// The listener is replaced before setChecked below, so a recycled checkbox never fires the
		// listener of the row it showed before; the new listener writes back the same value being
		// set.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A ticked box stores "true" and an unticked one "false", so a bean whose
						// isatten was null becomes "false" once the box is unticked.
						if (isChecked) {
							lists.get(position).setIsatten("true");
						} else {
							lists.get(position).setIsatten("false");
						}
					}
				});
		// Only the exact string "true" ticks the box; null or any other value leaves it unticked.
		if ("true".equals(lists.get(position).getIsatten())) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// Runs on every call; for a recycled view it sets the same holder again.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RoundedImageView logo;
		TextView discTv;
		TextView studioNameTv;
		CheckBox checkBox;
	}

}
