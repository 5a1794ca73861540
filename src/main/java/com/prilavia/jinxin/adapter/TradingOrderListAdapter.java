/*
 * Turns the rows of a trading-call cursor into list items. newView inflates the row and caches its
 * child views and the cursor's column indices in a ViewHolder tag, and bindView reads that tag
 * back to fill the row. The studio type is read once in the constructor. When it is not 1, the row
 * shows the direction header, the labels and the long/short icon. The role id from the permission
 * cache is read on every bind, and only role 0 gets the login prompt.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.ui.LoginActivity;
import com.prilavia.jinxin.util.UICommon;

/**
 *	描述: 喊单列表Adapter
 */
public class TradingOrderListAdapter extends BaseCursorAdapter {
	private LayoutInflater inflater;
	private int studioType;
	public TradingOrderListAdapter(Context context) {
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
		// Read once per adapter, so bindView keeps using the studio type that was current at
		// construction even if the cached studio changes later.
		studioType = StudioCacheImp.instance().getStudioBean().getType();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag was set in newView, and its column indices are reused here for each row bound
		// into this view.
		ViewHolder holder = (ViewHolder) view.getTag();
		String type = cursor.getString(holder.typeColumnIndex);
		String name = cursor.getString(holder.nameColumnIndex);
		String time = cursor.getString(holder.timeColumnIndex);
		String jc = cursor.getString(holder.jcColumnIndex);
		String zr = cursor.getString(holder.zrColumnIndex);
		String zs = cursor.getString(holder.zsColumnIndex);
		String memo = cursor.getString(holder.memoColumnIndex);
		// For studio type 1 none of this block runs, so the labels and direction views keep
		// whatever the inflated layout or an earlier bind left in them.
		if(studioType!=1){//喊单室
			holder.directionLayout.setVisibility(View.VISIBLE);
			holder.directionView.setVisibility(View.VISIBLE);
			holder.zrTextView.setText("止盈");
			holder.jcTextView.setText("建仓");
			holder.zsTextView.setText("止损");
			// A type other than "long" or "short" leaves the icon and direction text unchanged.
			if ("long".equals(type)) {
				//多
				holder.typeIv.setImageResource(R.drawable.trading_order_long);
				holder.typeTv.setTextColor(Color.parseColor("#CD4545"));
				holder.typeTv.setText(R.string.trading_order_long);
			} else if ("short".equals(type)) {
				//空
				holder.typeIv.setImageResource(R.drawable.trading_order_short);
				holder.typeTv.setTextColor(Color.parseColor("#009933"));
				holder.typeTv.setText(R.string.trading_order_short);
			}
			holder.loginTextView.setText("查看更多喊单内容请");			
		}
		// Null values are written as empty strings so that a recycled row never keeps the previous
		// row's name.
		if (name != null) {
			holder.nameTv.setText(name);
		} else {
			holder.nameTv.setText("");
		}
		
		if (time != null) {
			// The release time gets a label from the string resource and a full-width colon,
			// giving "<label>：<time>".
			holder.timeTv.setText(context.getString(R.string.trading_order_release_time) + "：" + time);
		} else {
			holder.timeTv.setText("");
		}
		holder.loginItem.setVisibility(View.GONE);
		// All three branches fill the entry, stop-loss and take-profit fields the same way and
		// write "" for null. Role 0 differs only in that it also shows the login prompt.
		switch(UserPermissionCacheImp.instance().getRoleId(mContext)){
			case 50:
			case 200:
			case 30:{
				if (jc != null) {
					holder.jcTv.setText(jc);
				} else {
					holder.jcTv.setText("");
				}
				if (zs != null) {
					holder.zsTv.setText(zs);
				} else {
					holder.zsTv.setText("");
				}
				if (zr != null) {
					holder.zrTv.setText(zr);
				} else {
					holder.zrTv.setText("");
				}
				break;
			}
			case 0:{
				// This prompt is only ever made visible here; it is hidden before the switch for
				// every other role.
				holder.loginItem.setVisibility(View.VISIBLE);
				if (jc != null) {
					holder.jcTv.setText(jc);
				} else {
					holder.jcTv.setText("");
				}
				if (zs != null) {
					holder.zsTv.setText(zs);
				} else {
					holder.zsTv.setText("");
				}
				if (zr != null) {
					holder.zrTv.setText(zr);
				} else {
					holder.zrTv.setText("");
				}
				break;
			}
			default :{
				if (jc != null) {
					holder.jcTv.setText(jc);
				} else {
					holder.jcTv.setText("");
				}
				if (zs != null) {
					holder.zsTv.setText(zs);
				} else {
					holder.zsTv.setText("");
				}
				if (zr != null) {
					holder.zrTv.setText(zr);
				} else {
					holder.zrTv.setText("");
				}
				break;
			}
		}
		
		// Unlike the other fields, memo is passed to the TextView without a null check.
		holder.describeTv.setText(memo);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.trading_order_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.typeIv = (ImageView) view.findViewById(R.id.typeIv);
		holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
		holder.timeTv = (TextView) view.findViewById(R.id.timeTv);
		holder.typeTv = (TextView) view.findViewById(R.id.typeTv);
		holder.jcTv = (TextView) view.findViewById(R.id.jcTv);
		holder.zsTv = (TextView) view.findViewById(R.id.zsTv);
		holder.zrTv = (TextView) view.findViewById(R.id.zrTv);
		holder.directionView = view.findViewById(R.id.directionView);
		holder.directionLayout = (LinearLayout) view.findViewById(R.id.directionLayout);
		holder.zrTextView = (TextView)view.findViewById(R.id.zrTextView);
		holder.jcTextView = (TextView)view.findViewById(R.id.jcTextView);
		holder.zsTextView = (TextView)view.findViewById(R.id.zsTextView);
		holder.loginTextView = (TextView) view.findViewById(R.id.trading_order_item_login_textView);
		holder.describeTv = (TextView) view.findViewById(R.id.trading_order_item_describe);
		holder.loginItem = (LinearLayout) view.findViewById(R.id.trading_order_item_login);
		holder.loginButton = (Button) view.findViewById(R.id.trading_order_item_login_button);
		// The login button on each row opens LoginActivity through UICommon, using the adapter's
		// stored context.
		holder.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICommon.INSTANCE.showActivity(mContext,LoginActivity.class);
			}
		});
		//定义索引
		holder.typeColumnIndex = cursor.getColumnIndex("_type");
		holder.nameColumnIndex = cursor.getColumnIndex("_name");
		holder.timeColumnIndex = cursor.getColumnIndex("_time");
		holder.jcColumnIndex = cursor.getColumnIndex("_jc");
		holder.zsColumnIndex = cursor.getColumnIndex("_zs");
		holder.zrColumnIndex = cursor.getColumnIndex("_zr");
		holder.memoColumnIndex = cursor.getColumnIndex("memo");
		// The column indices are looked up on the cursor that is current when the view is
		// inflated. bindView reuses them for every later cursor, so each cursor swapped in must
		// keep the same column positions.
		view.setTag(holder);
		return view;
	}

	/**
	 * Holds one row's child views plus the cursor column indices. It is filled once in newView and
	 * read on every bindView.
	 */
	static class ViewHolder{
		ImageView typeIv;
		TextView nameTv;
		TextView timeTv;
		TextView typeTv;
		TextView jcTv;
		TextView zsTv;
		TextView zrTv;
		Button loginButton;
		LinearLayout loginItem;
		TextView describeTv;
		View directionView;
		LinearLayout directionLayout;
		TextView zrTextView;
		TextView jcTextView;
		TextView zsTextView;
		TextView loginTextView;
		int typeColumnIndex;
		int nameColumnIndex;
		int timeColumnIndex;
		int jcColumnIndex;
		int zsColumnIndex;
		int zrColumnIndex;
		int memoColumnIndex;
	}

}
