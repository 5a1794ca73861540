/*
 * Lists open-account applications as rows of name, phone, place and date, grouped by day. The date
 * line appears on the first row and on any row whose op_time falls on a different day from the row
 * above it. Rows use a view holder stored as the tag. Tapping a row with an unmasked phone number
 * opens CallMessageDialog for that number. createDialog builds a separate call-or-text alert for
 * one application, which launches the dialer or the SMS app with its phone number.
 */
package com.prilavia.jinxin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.widget.CallMessageDialog;

import java.util.ArrayList;

public class OpenAccountApplicationListAdapter extends BaseListAdapter{
	Context mContext;
	ArrayList<ApplicationBean> list;
	
	public OpenAccountApplicationListAdapter(Context context,ArrayList<ApplicationBean> list){
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.open_account_application_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.item_phone = (TextView) convertView.findViewById(R.id.item_phone);
			viewHolder.item_city = (TextView) convertView.findViewById(R.id.item_city);
			viewHolder.item_date = (TextView) convertView.findViewById(R.id.item_date);
			viewHolder.linear = (LinearLayout) convertView.findViewById(R.id.item_linear);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.item_name.setText(list.get(position).getName());
		viewHolder.item_phone.setText(list.get(position).getPhone());
		// Province and city are joined with no separator; a null or empty city leaves just the
		// province.
		if (list.get(position).getCity()!= null && !"".equals(list.get(position).getCity())) {
			viewHolder.item_city.setText(list.get(position).getProvince()+ list.get(position).getCity());
		}else {
			viewHolder.item_city.setText(list.get(position).getProvince());
		}
		// Compares this row's day with the previous row's. A result of 0 means the same day, so
		// the date is hidden and the row sits under the earlier row's date.
		if (position - 1>= 0) {
			int div = DateUtil.compare_date_day(list.get(position).getOp_time(),list.get(position - 1).getOp_time());
			if (div == 0) {
				viewHolder.item_date.setVisibility(View.GONE);
			} else {
				viewHolder.item_date.setVisibility(View.VISIBLE);
				// Shows the first 11 characters of op_time; an op_time shorter than that makes
				// substring throw.
				viewHolder.item_date.setText(list.get(position).getOp_time().substring(0, 11));
			}
		}
		// Row 0 has no previous row, so it always shows its date.
		if (position == 0) {
			viewHolder.item_date.setVisibility(View.VISIBLE);
			viewHolder.item_date.setText(list.get(position).getOp_time().substring(0, 11));
		}
		// The number is read back from the TextView just set, so it equals this item's phone text,
		// and it is kept final so the listener can capture it.
		final String telNum = viewHolder.item_phone.getText().toString();
		// Masked numbers containing "*" get no call listener; any listener left on a recycled
		// row is cleared.
		if (!list.get(position).getPhone().contains("*")) {
			viewHolder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CallMessageDialog.show(mContext,telNum, null);
				}
			});
		} else {
			viewHolder.linear.setOnClickListener(null);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView item_name,item_phone,item_city,item_date;
		LinearLayout linear;
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call, and
	 * ACTION_SENDTO with an smsto: URI opens a message to that number. Each button dismisses the
	 * dialog after starting its activity.
	 */
	private void createDialog(final ApplicationBean bean){
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("提示消息");
		alert.setMessage("您想给"+bean.getProvince()+"  "+bean.getCity()+"的用户"+ bean.getName() + "进行什么操作？(点击屏幕其他地方，此对话框消失)");
		alert.setPositiveButton("打电话", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();//用于发起请求call phone
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+bean.getPhone()));
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		}).setNegativeButton("发短信", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();//用于发起请求发送短信
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:"+bean.getPhone()));
				mContext.startActivity(intent);
				dialog.dismiss();
			}
		});
	}

}
