/*
 * Builds ListView rows for a portfolio's transaction records through an ArrayAdapter, reusing each
 * row view with a holder kept in its tag. Each call first hides every optional part of the row. It
 * then turns parts back on from the record's 评, 入, 出, 加 and 减 flags and puts the matching label in
 * the icon slot for a first, middle or last row. It also formats the record's time as date and
 * clock text and fills poster details from the shared contact cache. A cache miss starts an
 * asynchronous lookup whose callback redraws the list.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.async.GetContactsInfoAsyncTask;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.StockContent;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.i.IImage;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.bubleDialog.HelpPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 组合流水明细采用ArrayAdapter
 * 
 */
public class StockInfoListItemAdapter5 extends
		ArrayAdapter<StockContent> {
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private DateFormat md;
	private DateFormat hm;
	private Context mContext;
	
	private DecimalFormat df3;// 转换百分比

	public StockInfoListItemAdapter5(Context context) {
		// No item list is passed, so the adapter starts empty and items arrive through
		// ArrayAdapter's add methods.
		super(context, R.layout.item_stock_info);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// 设置图片下载的选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_online_loading)
				.showImageForEmptyUri(R.drawable.head_online_loading)
				.showImageOnFail(R.drawable.head_online_loading)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		// Both formats use the device's default locale and time zone; one instant becomes, for
		// example, 03-15 and 09:30.
		md = new SimpleDateFormat("MM-dd");
		hm = new SimpleDateFormat("HH:mm");
		// The cast expects NumberFormat to return a DecimalFormat for this locale. With the
		// pattern 0.00% a value of 0.1234 formats as 12.34%.
		df3 = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
		df3.applyPattern("0.00%");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate and look up every view. The holder is attached with setTag near the end
		// of the method, and reused rows read it back in the else branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_stock_info, null);
			holder = new ViewHolder();
			holder.stockInfoItemView1 = convertView
					.findViewById(R.id.stockInfoItemView1);
			holder.stockInfoItemDivider = convertView
					.findViewById(R.id.stockInfoItemDivider);
			holder.stockInfoItemDate = (TextView) convertView
					.findViewById(R.id.stockInfoItemDate);
			holder.stockInfoItemIcon = (TextView) convertView
					.findViewById(R.id.stockInfoItemIcon);
			holder.stockInfoItemMemo = (TextView) convertView
					.findViewById(R.id.stockInfoItemMemo);
			holder.stockInfoItemDrPrice = (TextView) convertView
					.findViewById(R.id.stockInfoItemDrPrice);
			holder.stockInfoItemProfitLoss = (TextView) convertView
					.findViewById(R.id.stockInfoItemProfitLoss);
			holder.stockInfoItemTime = (TextView) convertView
					.findViewById(R.id.stockInfoItemTime);
			holder.stockInfoItemHead = (RoundedImageView) convertView
					.findViewById(R.id.stockInfoItemHead);
			holder.stockInfoItemIcon2 = (TextView) convertView
					.findViewById(R.id.stockInfoItemIcon2);
			holder.stockInfoItemIcon3 = (TextView) convertView
					.findViewById(R.id.stockInfoItemIcon3);
			holder.stockInfoItemLine1 = convertView
					.findViewById(R.id.stockInfoItemLine1);
			holder.stockInfoItemLine2 = convertView
					.findViewById(R.id.stockInfoItemLine2);
			holder.stockInfoItemLine3 = convertView
					.findViewById(R.id.stockInfoItemLine3);
			holder.stockInfoItemName = (TextView) convertView
					.findViewById(R.id.stockInfoItemName);
			holder.stockInfoItemDrLayout = convertView
					.findViewById(R.id.stockInfoItemDrLayout);
			holder.stockInfoItemDcLayout = convertView
					.findViewById(R.id.stockInfoItemDcLayout);
			holder.stockInfoItemDcPrice = (TextView) convertView
					.findViewById(R.id.stockInfoItemDcPrice);
			holder.stockInfoItemLine4 = convertView
					.findViewById(R.id.stockInfoItemLine4);
			holder.stockInfoItemIcon4 = (TextView) convertView
					.findViewById(R.id.stockInfoItemIcon4);
			holder.stockInfoItemDrPriceLayout = convertView
					.findViewById(R.id.stockInfoItemDrPriceLayout);
			holder.stockInfoItemDcPriceLayout = convertView
					.findViewById(R.id.stockInfoItemDcPriceLayout);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every optional part is hidden first so a reused row does not keep parts shown for an
		// earlier record; the flag blocks below only turn parts on.
		holder.stockInfoItemDivider.setVisibility(View.GONE);
		holder.stockInfoItemDrPrice.setVisibility(View.GONE);
		holder.stockInfoItemProfitLoss.setVisibility(View.GONE);
		holder.stockInfoItemLine1.setVisibility(View.GONE);
		holder.stockInfoItemLine2.setVisibility(View.GONE);
		holder.stockInfoItemLine3.setVisibility(View.GONE);
		holder.stockInfoItemDrLayout.setVisibility(View.GONE);
		holder.stockInfoItemDcLayout.setVisibility(View.GONE);
		holder.stockInfoItemLine4.setVisibility(View.GONE);
		holder.stockInfoItemDrPriceLayout.setVisibility(View.GONE);
		holder.stockInfoItemDcPriceLayout.setVisibility(View.GONE);

		final StockContent stockContent = getItem(position);
		// Flags are tested one after another, not as alternatives. A record with several flags set
		// runs each block in turn, and a later block overwrites icon text set by an earlier one:
		// with both 入 and 出 set, the main icon reads 出.
		if (Boolean.valueOf(stockContent.getTdp())) {
			// The condition reduces to the first position. With one item that is position 0; with
			// five items it is true only at 0. So the first row labels icon2 and shows line2,
			// while later rows use the main icon and line1.
			if (getCount() == 1 || (position == 0 && getCount() != 1)) {
				holder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				holder.stockInfoItemIcon2.setText("评");
			} else {
				holder.stockInfoItemIcon.setText("评");
				holder.stockInfoItemLine1.setVisibility(View.VISIBLE);
			}
		}

		if (Boolean.valueOf(stockContent.getTin())) {
			holder.stockInfoItemIcon.setText("入");
			holder.stockInfoItemDivider.setVisibility(View.VISIBLE);
			holder.stockInfoItemDrLayout.setVisibility(View.VISIBLE);
			holder.stockInfoItemDrPriceLayout.setVisibility(View.VISIBLE);
			holder.stockInfoItemDrPrice.setText(stockContent.getPrice());
			holder.stockInfoItemDrPrice.setVisibility(View.VISIBLE);
			// The last row puts its label in icon3 and shows line3, and the others use icon2 and
			// line2; with four items, position 3 uses icon3.
			if (position == getCount() - 1) { // 最后一条
				holder.stockInfoItemIcon3.setText("入");
				holder.stockInfoItemLine3.setVisibility(View.VISIBLE);
			} else {
				holder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				holder.stockInfoItemIcon2.setText("入");
			}
		}

		if (Boolean.valueOf(stockContent.getTout())) {
			holder.stockInfoItemIcon.setText("出");
			holder.stockInfoItemDivider.setVisibility(View.VISIBLE);
			holder.stockInfoItemDcPriceLayout.setVisibility(View.VISIBLE);
			holder.stockInfoItemDcPrice.setText(stockContent.getPrice());
			holder.stockInfoItemProfitLoss.setText(stockContent.getPercent());
			boolean isStyle = false;
			try {
				// The minus test short-circuits, so "-2.5%" is green without parsing. Otherwise
				// the text without % is parsed, and "3%" gives 3.0 and red. A null or unparsable
				// percent throws, is caught and leaves isStyle false, so the text is red.
				if (stockContent.getPercent().contains("-")
						|| Double.valueOf(stockContent.getPercent().replace(
								"%", "")) < 0) {
					isStyle = true;
				} else {
					isStyle = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Colours are looked up again on every bind, from R.color.green and R.color.red.
			holder.stockInfoItemProfitLoss.setTextColor(mContext
					.getResources().getColor(
							isStyle ? R.color.green : R.color.red));

			holder.stockInfoItemDcLayout.setVisibility(View.VISIBLE);
			holder.stockInfoItemDcPrice.setVisibility(View.VISIBLE);
			holder.stockInfoItemProfitLoss.setVisibility(View.VISIBLE);
			holder.stockInfoItemLine2.setVisibility(View.VISIBLE);
			// The anonymous listener captures the final stockContent, so a click builds a popup
			// from this row's record hash code and the text 调出股票, anchored on the tapped view.
			holder.stockInfoItemIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HelpPopupWindow pop = new HelpPopupWindow(0, stockContent
							.hashCode(), v, "调出股票");
					pop.show();
				}
			});
		}

		if (Boolean.valueOf(stockContent.getTac())) {
			// This uses the same first-row test as the 评 block, with the label 加 and no click
			// handler.
			if (getCount() == 1 || (position == 0 && getCount() != 1)) {
				holder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				holder.stockInfoItemIcon2.setText("加");
			} else {
				holder.stockInfoItemIcon.setText("加");
				holder.stockInfoItemLine1.setVisibility(View.VISIBLE);
			}
		}
		if (Boolean.valueOf(stockContent.getTdc())) {
			// For 减 the click handler goes on whichever slot gets the label: icon2 on the first
			// row, the main icon elsewhere.
			if (getCount() == 1 || (position == 0 && getCount() != 1)) {
				holder.stockInfoItemLine2.setVisibility(View.VISIBLE);
				holder.stockInfoItemIcon2.setText("减");
				holder.stockInfoItemIcon2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								HelpPopupWindow pop = new HelpPopupWindow(0,
										stockContent.hashCode(), v, "股票减仓");
								pop.show();
							}
						});
			} else {
				holder.stockInfoItemIcon.setText("减");
				holder.stockInfoItemLine1.setVisibility(View.VISIBLE);
				holder.stockInfoItemIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HelpPopupWindow pop = new HelpPopupWindow(0,
								stockContent.hashCode(), v, "股票减仓");
						pop.show();
					}
				});
			}
		}

		// DateUtil turns the record's time into milliseconds, and both formats read that value, so
		// the date and clock text come from the same instant.
		long stockInfoTime = DateUtil.transferDateToMillions(stockContent
				.getTime());
		String dt1 = md.format(stockInfoTime);
		String dt2 = hm.format(stockInfoTime);
		holder.stockInfoItemDate.setText(dt1);
		holder.stockInfoItemTime.setText(dt2);
		holder.stockInfoItemMemo.setText(stockContent.getMemo());
		// The cache is keyed by the oid as a string. A miss shows the loading head, clears the
		// name and starts a lookup, and each miss on each redraw starts its own lookup.
		ContactsBean user = (ContactsBean) ContactCacheImp
				.instance().get(stockContent.getOid() + "");
		if (user != null) {
			displayImage(user.headImg, holder.stockInfoItemHead);
			holder.stockInfoItemName.setText(user.getNickName());
		} else {
			holder.stockInfoItemHead.setImageResource(R.drawable.head_online_loading);
			holder.stockInfoItemName.setText("");
			getUserInfo(Long.valueOf(stockContent.getOid()));
		}

		// Set on every call; for a reused row this stores the same holder again.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Caches the row's view lookups; it is created once per inflated row and carried in the view's
	 * tag.
	 */
	class ViewHolder {
		TextView stockInfoItemDate ;// 日期
		View stockInfoItemView1 ;
		View stockInfoItemDivider;// 分割线
		TextView stockInfoItemIcon ;// 图标
		TextView stockInfoItemMemo ;// 备忘录
		TextView stockInfoItemProfitLoss ;// 盈亏
		TextView stockInfoItemDrPrice ;// 调入价格
		TextView stockInfoItemTime ;// 时间
		RoundedImageView stockInfoItemHead;
		TextView stockInfoItemName;
		TextView stockInfoItemIcon2;
		TextView stockInfoItemIcon4;
		TextView stockInfoItemIcon3 ;
		View stockInfoItemLine1 ;
		View stockInfoItemLine2 ;
		View stockInfoItemLine3 ;
		View stockInfoItemDrLayout ;
		View stockInfoItemDcLayout ;
		TextView stockInfoItemDcPrice ;
		View stockInfoItemLine4 ;
		View stockInfoItemDcPriceLayout ;
		View stockInfoItemDrPriceLayout ;
	}

	/**
	 * 获取用户信息
	 * @param userId
	 */
	private void getUserInfo(Long userId) {
		// The task gets the stored context and the id; its callback ignores the result.
		GetContactsInfoAsyncTask task = new GetContactsInfoAsyncTask(mContext, userId);
		GetUserTaskCallback callback = new GetUserTaskCallback();
		task.setCallback(callback);
		task.execute();
	}

	/**
	 * 获取用户信息后的回调函数
	 * 
	 */
	class GetUserTaskCallback implements TaskCallback {
		@Override
		public void callback(Object result) {
			// Redraws the whole list; rows whose poster has since entered the cache then show the
			// head and name.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter's context must implement IImage, or the cast throws ClassCastException on the
	 * first cached poster.
	 */
	private void displayImage(String url, ImageView imageView) {
		 ((IImage)mContext).displayImage(url, imageView);
	}
}
