/*
 * Renders one message-list row per cursor entry: an unread-count badge, a time, a title with its
 * icon, and a one-line summary. newView caches the child views and column indices in a ViewHolder
 * tag, and bindView uses them to read the row. The studio type is read on every bind. Type 1 shows
 * a stock-pool title with the name or a placeholder. Any other type builds a "品种：…，多/空，建仓：…"
 * summary from whichever fields are non-null.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.StudioCacheImp;

/**
 *	描述: 消息列表Adapter
 */
public class  TradingOrderMsgListAdapter extends BaseCursorAdapter {
	private LayoutInflater inflater;

	public TradingOrderMsgListAdapter(Context context) {
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The column indices come from the holder, so they were resolved against the cursor that
		// was current when this view was created.
		int unreadMsgCount = cursor.getInt(holder.unreadMsgCountColumnIndex);
		String time = cursor.getString(holder.timeColumnIndex);
		String name = cursor.getString(holder.nameColumnIndex);
		String type = cursor.getString(holder.typeColumnIndex);
		String jc = cursor.getString(holder.jcColumnIndex);
		// A count of zero or less hides the badge entirely instead of showing "0".
		if (unreadMsgCount > 0) {
			holder.msgCountTv.setVisibility(View.VISIBLE);
			holder.msgCountTv.setText(String.valueOf(unreadMsgCount));
		} else {
			holder.msgCountTv.setVisibility(View.GONE);
		}
		// A null time leaves the TextView's current text unchanged.
		if (time != null) {
			holder.msgTimeTv.setText(time);
		}
		StringBuilder sbf = new StringBuilder();
		// Checked per bind, so a change to the cached studio type shows up on the next bind.
		if(StudioCacheImp.instance().getStudioBean().getType()==1){
			holder.tradingImageView.setImageResource(R.drawable.stock_pool_msg);
			holder.tradingNameText.setText("模拟股票池");
			if (name != null) {
				sbf.append(name);
			}else{
				sbf.append("无模拟股票数据");
			}
		}else{
			holder.tradingImageView.setImageResource(R.drawable.trading_order_msg);
			holder.tradingNameText.setText("喊单");
			if (name != null) {
				sbf.append("品种：");
				sbf.append(name);
				sbf.append("，");
			}
			if (type != null) {
				String flag="";
				// A type that is neither "long" nor "short" appends an empty flag, so the summary
				// still gets its trailing "，".
				if(type.equals("long")){
					flag="多";
				}else if(type.equals("short")){
					flag="空";
				}
				sbf.append(flag);
				sbf.append("，");
			}
			if (jc != null) {
				sbf.append("建仓：");
				sbf.append(jc);
			}
			// The placeholder only replaces a summary made of the entry price alone. For example,
			// name and type null with jc "0.0" builds exactly "建仓：0.0" and becomes "无喊单". With a
			// name present, "品种：X，建仓：0.0" is kept as is.
			if("建仓：0.0".equals(sbf.toString())){
				sbf.replace(0, sbf.toString().length(), "无喊单");
			}
		}
		holder.bottomContentTv.setText(sbf.toString());

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.trading_order_msg_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.msgCountTv = (TextView) view.findViewById(R.id.msgCountTv);
		holder.msgTimeTv = (TextView) view.findViewById(R.id.msgTimeTv);
		holder.bottomContentTv = (TextView) view.findViewById(R.id.bottomContentTv);
		holder.tradingNameText = (TextView) view.findViewById(R.id.tradingNameText);
		holder.tradingImageView = (ImageView) view.findViewById(R.id.tradingImageView);
		// 定义索引
		holder.unreadMsgCountColumnIndex = cursor.getColumnIndex("unreadMsgCount");
		holder.timeColumnIndex = cursor
				.getColumnIndex("_time");
		holder.nameColumnIndex = cursor
				.getColumnIndex("_name");
		holder.typeColumnIndex = cursor
				.getColumnIndex("_type");
		holder.jcColumnIndex = cursor
				.getColumnIndex("_jc");
		// The holder and its column indices are tied to this view and read back in bindView.
		view.setTag(holder);
		return view;
	}

	static class ViewHolder {
		TextView msgCountTv;
		TextView msgTimeTv;
		TextView bottomContentTv;
		TextView tradingNameText;
		ImageView tradingImageView;
		int unreadMsgCountColumnIndex;
		int timeColumnIndex;
		int nameColumnIndex;
		int typeColumnIndex;
		int jcColumnIndex;
	}
}
