/*
 * Renders the StockContent items held by this ArrayAdapter as stock activity rows inflated from a
 * layout given by the caller. getView reuses rows through a ViewHolder in the view tag and hides
 * every optional part. It then applies flag blocks in the fixed order tdp, tin, tout, tac, tdc,
 * and each block can overwrite the icon text an earlier one set. Rows with tout or tdc get click
 * listeners that open a HelpPopupWindow keyed by the record's hashCode. The author's avatar and
 * nickname come from the contact cache; a miss starts a background fetch whose callback refreshes
 * the whole list.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.prilavia.jinxin.widget.bubleDialog.HelpPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StockInfoListItemAdapter extends ArrayAdapter<StockContent> {
	
	/**
	 * Layout resource from the constructor that every new row is inflated from; it must contain
	 * each view id that getView looks up.
	 */
	private int resouceId;
	
	private Context context;
	private LayoutInflater inflater;
	private DateFormat hm, md;
	private DecimalFormat df3;
	/**
	 * Avatar options: a loading placeholder shows while loading, for an empty URI and on failure,
	 * with memory and disk caching.
	 */
	private DisplayImageOptions options;
	
	public StockInfoListItemAdapter(Context context, int resource) {
		super(context, resource);
		this.resouceId = resource;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_online_loading)
		.showImageForEmptyUri(R.drawable.head_online_loading)
		.showImageOnFail(R.drawable.head_online_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		this.md = new SimpleDateFormat("MM-dd");
		this.hm = new SimpleDateFormat("HH:mm");
		
		df3 = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
		df3.applyPattern("0.00%");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh inflation looks up the child views; a reused view hands back its holder
		// through the tag set at the end of getView.
		if (convertView == null) {
			convertView = inflater.inflate(resouceId, null);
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
			viewHolder.stockInfoItemDrPriceLayout = convertView.findViewById(R.id.stockInfoItemDrPriceLayout);
			viewHolder.stockInfoItemDcPriceLayout = convertView.findViewById(R.id.stockInfoItemDcPriceLayout);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// A reused row keeps the visibility left by its previous record, so every optional part,
		// including both price sublayouts, is hidden before the flags show their own parts.
		viewHolder.stockInfoItemDivider.setVisibility(View.GONE);
		viewHolder.stockInfoItemDrPrice.setVisibility(View.GONE);
		viewHolder.stockInfoItemProfitLoss.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine1.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine2.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine3.setVisibility(View.GONE);
		viewHolder.stockInfoItemDrLayout.setVisibility(View.GONE);
		viewHolder.stockInfoItemDcLayout.setVisibility(View.GONE);
		viewHolder.stockInfoItemLine4.setVisibility(View.GONE);
		viewHolder.stockInfoItemDrPriceLayout.setVisibility(View.GONE);
		viewHolder.stockInfoItemDcPriceLayout.setVisibility(View.GONE);
		
		// Declared final so the click listeners below can capture this row's record.
		final StockContent stockContent = getItem(position);
		
		if (Boolean.valueOf(stockContent.getTdp())) {
			// The test reduces to a single-item list or the first row. For 4 items, row 0 labels
			// icon2 and shows line2, while rows 1 to 3 label the main icon and show line1.
			if (getCount() == 1 || (position == 0 && getCount() != 1)) {
				viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon2.setText("评");
			} else {
				viewHolder.stockInfoItemIcon.setText("评");
				viewHolder.stockInfoItemLine1.setVisibility(View.VISIBLE);
			}
		}
		
		if (Boolean.valueOf(stockContent.getTin())) {
			viewHolder.stockInfoItemIcon.setText("入");
			viewHolder.stockInfoItemDivider.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemDrLayout.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemDrPriceLayout.setVisibility(View.VISIBLE);

			viewHolder.stockInfoItemDrPrice.setText(stockContent.getPrice());
			viewHolder.stockInfoItemDrPrice.setVisibility(View.VISIBLE);
			
			// Placement depends on position: the last row draws the third connector and every
			// earlier row the second. With 4 items, position 3 uses line3 and icon3, and positions
			// 0 to 2 use line2 and icon2.
			if (position == getCount() - 1) {
				viewHolder.stockInfoItemLine3.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon3.setText("入");
			} else {
				viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon2.setText("入");
			}
		}
		
		if (Boolean.valueOf(stockContent.getTout())) {
			viewHolder.stockInfoItemIcon.setText("出");
			viewHolder.stockInfoItemDivider.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemDcPriceLayout.setVisibility(View.VISIBLE);
			
			viewHolder.stockInfoItemDcPrice.setText(stockContent.getPrice());
			viewHolder.stockInfoItemProfitLoss.setText(stockContent.getPercent());
			
			// a negative percentage is shown in green, otherwise red
			boolean flag = false;
			// Any minus sign marks a loss; otherwise the text with % removed is parsed. "-3.20%"
			// shows green and "5.10%" parses to 5.1 and shows red. Text that fails to parse, or a
			// null percent, throws, is caught and leaves flag false, so it shows red.
			try {
				if (stockContent.getPercent().contains("-")) {
					flag = true;
				} else if (Double.valueOf(stockContent.getPercent().replace("%", "")) < 0) {
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.stockInfoItemProfitLoss.setTextColor(!flag ? context.getResources().getColor(R.color.red) : context.getResources().getColor(R.color.green));
			
			viewHolder.stockInfoItemDcLayout.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemDcPrice.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemProfitLoss.setVisibility(View.VISIBLE);
			viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
			
			// The listener is attached to the main icon, which a tac or tdc block below may
			// relabel on the same row.
			viewHolder.stockInfoItemIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is tied to this record through its hashCode and carries a fixed
					// caption.
					HelpPopupWindow pop = new HelpPopupWindow(0, stockContent.hashCode(), v, "调出股票");
					pop.show();
				}
			});
		}
		
		// tac and tdc follow tdp's placement rule and run after tout. On a non-first row that also
		// has tout set, the main icon ends up reading 加 or 减 instead of 出.
		if (Boolean.valueOf(stockContent.getTac())) {
			if (getCount() == 1 || (position == 0 && getCount() != 1)) {
				viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon2.setText("加");
			} else {
				viewHolder.stockInfoItemIcon.setText("加");
				viewHolder.stockInfoItemLine1.setVisibility(View.VISIBLE);
			}
		}
		
		if (Boolean.valueOf(stockContent.getTdc())) {
			if (getCount() == 1 || (position == 0 && getCount() != 1)) {
				viewHolder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon2.setText("减");
				// The listener goes on whichever icon carries the 减 label: icon2 for a single-item
				// list or the first row, the main icon otherwise, where it replaces any listener
				// tout attached.
				viewHolder.stockInfoItemIcon2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HelpPopupWindow pop = new HelpPopupWindow(0, stockContent.hashCode(), v, "股票减仓");
						pop.show();
					}
				});
			} else {
				viewHolder.stockInfoItemIcon.setText("减");
				viewHolder.stockInfoItemLine1.setVisibility(View.VISIBLE);
				viewHolder.stockInfoItemIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HelpPopupWindow pop = new HelpPopupWindow(0, stockContent.hashCode(), v, "股票减仓");
						pop.show();
					}
				});
			}
		}

		// The record's time string becomes epoch milliseconds, shown as month-day (e.g. 03-15) and
		// 24-hour time (e.g. 14:05) in the default time zone.
		long timeStamp = DateUtil.transferDateToMillions(stockContent.getTime());
		String dt1 = md.format(timeStamp);
		String dt2 = hm.format(timeStamp);
		
		viewHolder.stockInfoItemDate.setText(dt1);
		viewHolder.stockInfoItemTime.setText(dt2);
		viewHolder.stockInfoItemMemo.setText(stockContent.getMemo());
		
		// The contact cache is keyed by the oid converted to a string.
		ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get(stockContent.getOid() + "");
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
			getUserInfo(Long.valueOf(stockContent.getOid()));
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
	 * Ignores the result and calls notifyDataSetChanged, so every visible row reads the contact
	 * cache again.
	 */
	class GetUserTaskCallback implements TaskCallback {
		@Override
		public void callback(Object result) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the row's child views, including the two price sublayouts, after the first inflation,
	 * so a reused row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView stockInfoItemIcon, stockInfoItemIcon2, stockInfoItemIcon3, stockInfoItemIcon4, stockInfoItemMemo, stockInfoItemName, stockInfoItemDate, 
				 stockInfoItemTime, stockInfoItemDrPrice, stockInfoItemProfitLoss, stockInfoItemDcPrice;
		View stockInfoItemView1, stockInfoItemDivider, stockInfoItemLine1, stockInfoItemLine2,stockInfoItemLine4,stockInfoItemLine3, stockInfoItemDrLayout, 
				stockInfoItemDcLayout, stockInfoItemDrPriceLayout, stockInfoItemDcPriceLayout;
		RoundedImageView stockInfoItemHead;
	}
}
