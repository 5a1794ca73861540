/*
 * Draws a list of recent items in which each row's colored type label is picked by its position
 * rather than by its data.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.HallChat;

import java.util.List;

public class HallChatAdapter extends BaseListAdapter2<HallChat> {
	private TextView titleTextView;
	private TextView typeTextView;
	public HallChatAdapter(Activity context, List<? extends HallChat> array) {
		super(context, array);
	}
	
	/**
	 * Field initializers run after the superclass constructor returns, so mContext here already
	 * holds whatever that constructor stored.
	 */
	Resources res = mContext.getResources();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused.
		View view = mContext.getLayoutInflater().inflate(R.layout.item_recent, null);
		HallChat data = getItem(position);
		typeTextView = (TextView) view.findViewById(R.id.item_recent_msg_type);
		titleTextView = (TextView) view.findViewById(R.id.item_recent_title);
		// Position 0 gets an empty label, positions 1 to 4 get the four bracketed labels, each
		// with its own color, and positions 5 and above keep the layout's default text.
		switch (position) {
		case 0:
			typeTextView.setText("");
			typeTextView.setTextColor(res.getColor(R.color.f_recent_null));
			break;
		case 1:
			typeTextView.setText("[消息]");
			typeTextView.setTextColor(res.getColor(R.color.f_recent_xiaoxi));
			break;
		case 2:
			typeTextView.setText("[草稿]");
			typeTextView.setTextColor(res.getColor(R.color.f_recent_caogao));
			break;
		case 3:
			typeTextView.setText("[股票池]");
			typeTextView.setTextColor(res.getColor(R.color.f_recent_gupiaochi));
			break;
		case 4:
			typeTextView.setText("[观点]");
			typeTextView.setTextColor(res.getColor(R.color.f_recent_guandian));
			break;

		default:
			break;
		}
		return view;
	}

}
