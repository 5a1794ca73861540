/*
 * Binds stock-operation records into RecyclerView rows. Each row shows a price label and an icon
 * chosen by the record's numeric type, the price, a coloured percent, a memo, and the poster's
 * head picture and nickname. Poster details come from a shared contact cache keyed by the oid. On
 * a miss the row shows a placeholder and starts an asynchronous lookup whose callback rebinds
 * every row, so a later bind can read the cache again. The connector line above the first row and
 * the one below the last row are hidden.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.async.GetContactsInfoAsyncTask;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.StockContent;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.List;

public class StockInfoListItemAdapter2 extends RecylerViewAdapter<StockContent> {

	/**
	 * Resolved once in the constructor so binding does not look them up for each row; green marks
	 * a percent containing a minus sign, red any other percent.
	 */
	private int green,red;
	private DecimalFormat df3;
	private DisplayImageOptions options;

	public StockInfoListItemAdapter2(Context context,List<StockContent> stockContent) {
		super(context,stockContent);
		this.green = context.getResources().getColor(R.color.stock2_green);
		this.red = context.getResources().getColor(R.color.stock2_red);
		
		// The same loading drawable stands for loading, an empty URI and a failed load, and
		// downloaded pictures are kept in both the memory and disk caches.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_online_loading)
		.showImageForEmptyUri(R.drawable.head_online_loading)
		.showImageOnFail(R.drawable.head_online_loading)
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中 
		.build();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// All binding is done in definekeyValues, which gets the holder and position unchanged.
		definekeyValues(viewHolder,position);
	}

	/**
	 * 初始化相关显示数据的方法
	 * @param viewHolder
	 * @param position
	 */
	private void definekeyValues(RecyclerView.ViewHolder viewHolder, int position) {
		
		// A null item returns early, so the recycled holder keeps whatever an earlier row bound
		// into it.
		StockContent stockInfo = getItem(position);
		if(stockInfo == null) return;
		
		Log.d("type",""+stockInfo.getType());
		Log.d("viewHolder",""+viewHolder.getClass().toString());
		
		// The cast holds because onCreateViewHolder creates a StockInfoViewHolder whatever the
		// view type is.
		StockInfoViewHolder holder = (StockInfoViewHolder)viewHolder;
		
		// Only type 13 gets the outgoing price label; every other type, including 11 and 12, gets
		// the incoming one.
		switch(stockInfo.getType()){
		case 13: // 调出
			holder.priceDesc.setText("调出价格:");
			break;
		default:
			holder.priceDesc.setText("调入价格:");
		}
		
		
		switch(stockInfo.getType()){
			case 11: // 点评
				holder.icon.setImageResource(R.drawable.stock_dianping);
				holder.icon.setVisibility(View.VISIBLE);
				break;
			case 12: // 调入
				holder.icon.setImageResource(R.drawable.stock_in);
				holder.icon.setVisibility(View.VISIBLE);
				break;
			case 13: // 调出
				holder.icon.setImageResource(R.drawable.stock_out);
				holder.icon.setVisibility(View.VISIBLE);
				break;
			default:
				// Unknown types clear the image with resource id 0 and take the icon out of the
				// layout, so a recycled holder does not keep an icon from an earlier row.
				holder.icon.setImageResource(0);
				holder.icon.setVisibility(View.GONE);
				break;
		}
		
		holder.stockInfoItemDcPrice.setText(""+stockInfo.getPrice());
		
		// A null or empty percent hides the block with INVISIBLE, which keeps its space in the
		// layout.
		if(TextUtils.isEmpty(stockInfo.getPercent())){
			holder.profitlossLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.stockInfoItemProfitLoss.setText(""+stockInfo.getPercent());
			try {
				// A minus sign anywhere in the text picks green, otherwise red: "-1.25%" is green,
				// while "3.40%" and "0.00%" are red.
				if(stockInfo.getPercent().contains("-")){
					holder.stockInfoItemProfitLoss.setTextColor(green);
				}else{
					holder.stockInfoItemProfitLoss.setTextColor(red);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.profitlossLayout.setVisibility(View.VISIBLE);
		}
		
		
		holder.stockInfoItemMemo.setText(stockInfo.getMemo());
		
		// The cache is keyed by the oid as a string. On a miss the name is cleared and the head
		// shows the loading picture until the lookup finishes.
		ContactsBean user = (ContactsBean)ContactCacheImp.instance().get(stockInfo.getOid()+"");
		if(user != null){
			displayImage(user.headImg, holder.stockInfoItemHead);
			holder.stockInfoItemName.setText(user.getNickName());
		}else{
			holder.stockInfoItemHead.setImageResource(R.drawable.head_online_loading);
			holder.stockInfoItemName.setText("");
			// Each bind that misses starts its own lookup, so a row rebound before the result
			// arrives starts another.
			getUserInfo(Long.valueOf(stockInfo.getOid()));
		}
		
		//第一条和最后一条需要隐藏连接线
		if(position == 0){
			holder.line1.setVisibility(View.INVISIBLE);
		}else{
			holder.line1.setVisibility(View.VISIBLE);
		}
		
		// Both checks set visibility in each branch because holders move between positions. With
		// three rows, position 0 hides line1, position 2 hides line2 and position 1 shows both,
		// while a lone row hides both.
		if(position == getItemCount()-1){
			holder.line2.setVisibility(View.INVISIBLE);
		}else{
			holder.line2.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// Inflated without a parent, so the root's layout params in item_stock_info are not
		// applied. The view type is ignored and every row gets the same holder class.
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_stock_info, null);
		RecyclerView.ViewHolder holer = new StockInfoViewHolder(v);
		return holer;
	}

	/**
	 * Looks up the row's views once when the holder is created, so binding only sets values on
	 * them.
	 */
	class StockInfoViewHolder extends RecyclerView.ViewHolder {
		
		View profitlossLayout;
		
		TextView stockInfoItemIcon,stockInfoItemMemo,stockInfoItemProfitLoss,stockInfoItemDate,
		stockInfoItemTime,stockInfoItemDcPrice,stockInfoItemName,stockInfoItemDrPrice,priceDesc;
		
		ImageView stockInfoItemHead,icon;
		
		View line1,line2;
		
		public StockInfoViewHolder(View itemView) {
			super(itemView);
			this.stockInfoItemDcPrice = (TextView)itemView.findViewById(R.id.item_stock_info_price);
			this.stockInfoItemProfitLoss = (TextView)itemView.findViewById(R.id.item_stock_info_profitloss);
			this.stockInfoItemMemo = (TextView)itemView.findViewById(R.id.item_stock_info_memo);
			this.stockInfoItemName = (TextView)itemView.findViewById(R.id.item_stock_info_name);
			this.profitlossLayout = itemView.findViewById(R.id.item_stock_info_profitlossLayout);
			this.priceDesc = (TextView)itemView.findViewById(R.id.item_stock_info_priceDesc);
			this.stockInfoItemHead = (ImageView)itemView.findViewById(R.id.item_stock_info_userface);
			this.icon = (ImageView)itemView.findViewById(R.id.item_stock_info_icon);
			
			this.line1 = itemView.findViewById(R.id.item_stock_info_icon_line1);
			this.line2 = itemView.findViewById(R.id.item_stock_info_icon_line2);
		}}
	
	class StockInfoInViewHolder extends StockInfoViewHolder {

		public StockInfoInViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	class StockInfoDpViewHolder extends StockInfoViewHolder {

		public StockInfoDpViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	class StockInfoOutViewHolder extends StockInfoViewHolder {

		public StockInfoOutViewHolder(View itemView) {
			super(itemView);
		}
		
	}
	/**
	 * 获取用户信息
	 * @param userId
	 */
	private void getUserInfo(Long userId) {
		// The task gets the adapter's context and the id; its callback ignores the result and only
		// triggers a rebind.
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
			// Rebinds all rows. Any row whose poster is now in the cache shows the head and
			// nickname on that pass, and rows still missing start new lookups.
			notifyDataSetChanged();
		}
	}
	
}
