/*
 * Renders an array of StockContent records as rows of a stock activity list. Each row shows a
 * date, a time, a memo, a marker icon and connector lines chosen from the record's flags, plus the
 * author's avatar and nickname. getView reuses rows through a ViewHolder kept in the view tag,
 * hides every optional part, then shows again the parts the flags call for. Author details come
 * from the shared contact cache. On a miss, a background task starts whose callback calls
 * notifyDataSetChanged, so the rows render again. setStockContent swaps the whole array and
 * refreshes the list.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.async.GetContactsInfoAsyncTask;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.StockContent;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StockInfoListAdapter extends BaseListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing array that getCount and getItem index directly, so it must be non-null and positions
	 * must lie within its length.
	 */
	private StockContent[] stockContent;
	/**
	 * md renders a timestamp as month-day (e.g. 03-15) and hm as 24-hour time (e.g. 14:05), both
	 * in the default locale and time zone.
	 */
	private DateFormat hm, md;
	private DecimalFormat df3;
	/**
	 * Avatar options: the same placeholder drawable shows while loading, for an empty URI and on
	 * failure, and loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	
	public StockInfoListAdapter(Context context, StockContent[] stockContent) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.stockContent = stockContent;
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.unloginhead)
		.showImageForEmptyUri(R.drawable.unloginhead)
		.showImageOnFail(R.drawable.unloginhead)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		this.md = new SimpleDateFormat("MM-dd");
		this.hm = new SimpleDateFormat("HH:mm");
		
		df3 = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
		df3.applyPattern("0.00%");
	}
	
	/**
	 * Replaces the array reference outright, with no merge, then redraws every visible row.
	 */
	public void setStockContent(StockContent[] stockContent) {
		this.stockContent = stockContent;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return stockContent.length;
	}

	@Override
	public Object getItem(int position) {
		return stockContent[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Only a fresh inflation looks up the child views; a reused view hands back its holder
		// through the tag set at the end of this method.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stock_info_item_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.stockInfoItemView1 = convertView.findViewById(R.id.stockInfoItemView1);
			viewHolder.stockInfoItemDivider = convertView.findViewById(R.id.stockInfoItemDivider);
			viewHolder.stockInfoItemDate = (TextView)convertView.findViewById(R.id.stockInfoItemDate);
			viewHolder.stockInfoItemIcon = (TextView)convertView.findViewById(R.id.stockInfoItemIcon);
			viewHolder.stockInfoItemMemo = (TextView)convertView.findViewById(R.id.stockInfoItemMemo);
			viewHolder.stockInfoItemDrPrice = (TextView)convertView.findViewById(R.id.stockInfoItemDrPrice);
			viewHolder.stockInfoItemProfitLoss = (TextView)convertView.findViewById(R.id.stockInfoItemProfitLoss);
			viewHolder.stockInfoItemTime = (TextView)convertView.findViewById(R.id.stockInfoItemTime);
			viewHolder.stockInfoItemHead = (RoundedImageView)convertView.findViewById(R.id.stockInfoItemHead);
			viewHolder.stockInfoItemIcon2 = (TextView)convertView.findViewById(R.id.stockInfoItemIcon2);
			viewHolder.stockInfoItemIcon3 = (TextView)convertView.findViewById(R.id.stockInfoItemIcon3);
			viewHolder.stockInfoItemLine1 = convertView.findViewById(R.id.stockInfoItemLine1);
			viewHolder.stockInfoItemLine2 = convertView.findViewById(R.id.stockInfoItemLine2);
			viewHolder.stockInfoItemLine3 = convertView.findViewById(R.id.stockInfoItemLine3);
			viewHolder.stockInfoItemName = (TextView)convertView.findViewById(R.id.stockInfoItemName);
			viewHolder.stockInfoItemDrLayout = convertView.findViewById(R.id.stockInfoItemDrLayout);
			viewHolder.stockInfoItemDcLayout = convertView.findViewById(R.id.stockInfoItemDcLayout);
			viewHolder.stockInfoItemDcPrice = (TextView)convertView.findViewById(R.id.stockInfoItemDcPrice);
			viewHolder.stockInfoItemLine4 = convertView.findViewById(R.id.stockInfoItemLine4);
			viewHolder.stockInfoItemIcon4 = (TextView)convertView.findViewById(R.id.stockInfoItemIcon4);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// A reused row keeps the visibility left by the record it showed before, so each optional
		// part is hidden first and each flag block below shows only its own parts.
		viewHolder.stockInfoItemDivider.setVisibility(View.GONE);
		viewHolder.stockInfoItemDrPrice.setVisibility(View.GONE);
		viewHolder.stockInfoItemProfitLoss.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine1.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine2.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine3.setVisibility(View.GONE);
		viewHolder.stockInfoItemDrLayout.setVisibility(View.GONE);
		viewHolder.stockInfoItemDcLayout.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine4.setVisibility(View.GONE);
		
		
		// The flag blocks run in order and share the icon views, so a later block's text wins: a
		// record with both tin and tout ends with 出 on the main icon.
		if (Boolean.valueOf(stockContent[position].getTdp())) {
			// The test reduces to a single-item list or the first row. With 3 rows, row 0 gets the
			// second connector with 评, while rows 1 and 2 use the main icon and the first
			// connector.
			if (stockContent.length == 1 || (position == 0 && stockContent.length != 1)) {
				viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon2.setText("评");
			} else {
				viewHolder.stockInfoItemIcon.setText("评");
				viewHolder.stockInfoItemLine1.setVisibility(View.VISIBLE);
			}
		}
		
		if (Boolean.valueOf(stockContent[position].getTin())) {
			viewHolder.stockInfoItemIcon.setText("入");
			viewHolder.stockInfoItemDivider.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemDrLayout.setVisibility(View.VISIBLE);

			viewHolder.stockInfoItemDrPrice.setText("调入价格：" + stockContent[position].getPrice());
			viewHolder.stockInfoItemDrPrice.setVisibility(View.VISIBLE);
			
			// A single-row list uses the fourth connector; any longer list uses the third on every
			// tin row, whatever its position.
			if (stockContent.length == 1) {
				viewHolder.stockInfoItemIcon4.setText("入");
				viewHolder.stockInfoItemLine4.setVisibility(View.VISIBLE);
			} else {
				viewHolder.stockInfoItemLine3.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon3.setText("入");
			}
			
			
		}
		
		if (Boolean.valueOf(stockContent[position].getTout())) 
		{
			viewHolder.stockInfoItemIcon.setText("出");
			viewHolder.stockInfoItemDivider.setVisibility(View.VISIBLE);
			
			viewHolder.stockInfoItemDcPrice.setText("调出价格：" + stockContent[position].getPrice());
			viewHolder.stockInfoItemProfitLoss.setText("盈亏：" + stockContent[position].getPercent());
			
			viewHolder.stockInfoItemDcLayout.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemDcPrice.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemProfitLoss.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
		}

		// The record's time string is turned into epoch milliseconds, then split into separate
		// date and time labels.
		long timeStamp = DateUtil.transferDateToMillions(stockContent[position].getTime());
		String dt1 = md.format(timeStamp);
		String dt2 = hm.format(timeStamp);
		
		viewHolder.stockInfoItemDate.setText(dt1);
		viewHolder.stockInfoItemTime.setText(dt2);
		viewHolder.stockInfoItemMemo.setText(stockContent[position].getMemo());
		
		// The contact cache is keyed by the oid converted to a string.
		ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get(stockContent[position].getOid() + "");
		if (contactsBean != null) {
			Utils.displayImage(contactsBean.headImg, viewHolder.stockInfoItemHead, options);
			viewHolder.stockInfoItemName.setText(contactsBean.getNickName());
		} else {
			// On a miss, the pending avatar load for this reused image view is cancelled and the
			// image and name are cleared, so the row does not show the previous record's author
			// while the lookup runs.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.stockInfoItemHead);
			viewHolder.stockInfoItemHead.setImageDrawable(null);
			viewHolder.stockInfoItemName.setText("");
			getUserInfo(Long.valueOf(stockContent[position].getOid()));
		}
		
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * Starts one background contact lookup for the given user and registers a callback that
	 * redraws the list when it completes.
	 */
	private void getUserInfo(Long userId) {
		GetContactsInfoAsyncTask task = new GetContactsInfoAsyncTask(context, userId);
		task.setCallback(new GetUserTaskCallback());
		task.execute();
	}
	
	/**
	 * Ignores the result and redraws all rows, so getView reads the contact cache again for each
	 * one.
	 */
	class GetUserTaskCallback implements TaskCallback {
		@Override
		public void callback(Object result) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the row's child views after the first inflation, so a reused row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView stockInfoItemIcon, stockInfoItemIcon2, stockInfoItemIcon3,stockInfoItemIcon4, stockInfoItemMemo, stockInfoItemName, stockInfoItemDate, 
				 stockInfoItemTime, stockInfoItemDrPrice, stockInfoItemProfitLoss, stockInfoItemDcPrice;
		View stockInfoItemView1, stockInfoItemDivider, stockInfoItemLine1, stockInfoItemLine2,stockInfoItemLine4,
			 stockInfoItemLine3, stockInfoItemDrLayout, stockInfoItemDcLayout;
		RoundedImageView stockInfoItemHead;
	}
}
