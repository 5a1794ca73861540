/*
 * Renders a fixed demo chat list by position rather than from its list data. Positions 0 and 1 use
 * the left-side layout and 2 and 3 the right-side layout, then name, level badge and text are
 * filled with hard-coded samples.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;

import java.util.List;

public class StudioChatAdapter2 extends BaseListAdapter2 {
	public StudioChatAdapter2(Activity activity, List list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused; any position other
		// than 0 to 3 keeps the convertView that was passed in.
		switch (position) {
		case 0:
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_studio_chat_left, null);
			break;
		case 1:
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_studio_chat_left, null);
			break;
		case 2:
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_studio_chat_right, null);
			break;
		case 3:
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_studio_chat_right, null);
			break;
		}
		
		TextView chat_name = (TextView) convertView.findViewById(R.id.chat_name);
		TextView chat_content = (TextView) convertView.findViewById(R.id.chat_content);
		ImageView levelImageView = (ImageView) convertView.findViewById(R.id.levelImageView);
		TextView chat_timeTextView = (TextView) convertView.findViewById(R.id.chat_timeTextView);
		
		// Rows 1 and 2 hide their time view, while rows 0 and 3 keep it.
		switch (position) {
		case 0:
			levelImageView.setImageResource(R.drawable.level_qunzhu);
			chat_content.setText("只是我自己研究的算法,至于准不准,我还在不断研究中");
			chat_name.setText("sample_user_a");
			break;
		case 1:
			levelImageView.setImageResource(R.drawable.level_jiangshi);
			chat_content.setText("各位老师,请问今天逢高减么");
			chat_name.setText("sample_user_b");
			chat_timeTextView.setVisibility(View.GONE);
			break;
		case 2:
			levelImageView.setImageResource(R.drawable.level_vip3);
			chat_content.setText("嗯");
			chat_name.setText("sample_user_c");
			chat_timeTextView.setVisibility(View.GONE);
			break;
		case 3:
			levelImageView.setImageResource(R.drawable.level_vip3);
			chat_content.setText("只是我自己研究的算法,至于准不准,我还在不断研究中");
			chat_name.setText("sample_user_c");
			break;
		}
		return convertView;
	}

	
}
