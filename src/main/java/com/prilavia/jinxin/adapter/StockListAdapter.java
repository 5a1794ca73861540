/*
 * Sets up an expandable list backed by cursors. The constructor starts with no group cursor and no
 * automatic requery, so the list has no groups until a cursor is supplied. Child rows are inflated
 * from stock_list_child_item_layout. Their view lookups and the cursor's column positions are
 * cached once in a ChildViewHolder kept in the view's tag.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.widget.RoundedImageView;

/**
 * 证券列表的adapter
 * 
 */
public class StockListAdapter extends CursorTreeAdapter {
	
	private LayoutInflater inflater;

	public StockListAdapter(Context context) {
		// A null cursor means zero groups, and false turns off automatic requery when the
		// underlying data changes.
		super(null, context, false);
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {

	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpaned) {

	}
	
	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {

		return null;
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild,
			ViewGroup parent) {
		// Inflated without a parent, so the root layout's layout params are not applied.
		View view = inflater.inflate(R.layout.stock_list_child_item_layout, null);
		ChildViewHolder holder = new ChildViewHolder();
		holder.tradingItemTitle = (TextView)view.findViewById(R.id.tradingItemTitle);
		holder.tradingItemName = (TextView)view.findViewById(R.id.tradingItemName);
		holder.tradingItemUnreadCount = (TextView)view.findViewById(R.id.tradingItemUnreadCount);
		holder.tradingItemTime = (TextView)view.findViewById(R.id.tradingItemTime);
		holder.price = (TextView)view.findViewById(R.id.price);
		holder.priceDetail = (TextView)view.findViewById(R.id.priceDetail);
		holder.newPrice = (TextView)view.findViewById(R.id.newPrice);
		holder.newPriceDetail = (TextView)view.findViewById(R.id.newPriceDetail);
		holder.profitLoss = (TextView)view.findViewById(R.id.profitLoss);
		holder.profitLossDetail = (TextView)view.findViewById(R.id.profitLossDetail);
		holder.tradingItemDesc = (TextView)view.findViewById(R.id.tradingItemDesc);
		holder.tradingItemHead = (RoundedImageView)view.findViewById(R.id.tradingItemHead);
		holder.tradingItemDivider = view.findViewById(R.id.tradingItemDivider);
		holder.typeLinear = (LinearLayout)view.findViewById(R.id.typeLinear);
		holder.typeView = view.findViewById(R.id.typeView);

		// Column positions are read from the cursor passed in when the view is created and kept
		// for every later use of that view, so all child cursors need the same columns.
		// getColumnIndex gives -1 for a missing column.
		holder.typeColumnIndex = cursor.getColumnIndex("_type");
		holder.nameColumnIndex = cursor.getColumnIndex("_name");
		holder.timeColumnIndex = cursor.getColumnIndex("_time");
		holder.jcColumnIndex = cursor.getColumnIndex("_jc");
		holder.zsColumnIndex = cursor.getColumnIndex("_zs");
		holder.zrColumnIndex = cursor.getColumnIndex("_zr");
		holder.memoColumnIndex = cursor.getColumnIndex("memo");
		
		// The holder travels in the tag so later code can read the views and indexes without
		// looking them up again.
		view.setTag(holder);
		
		return view;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded,
			ViewGroup parent) {
		return null;
	}
	

	/**
	 * 证券列表的子项
	 */
	class ChildViewHolder{
		
		LinearLayout typeLinear;// 详解由两个textView构成
		TextView typeTv;// 基础在的类型，比如基金的名称
		TextView typeTvDetail;// 详情
		
		TextView tradingItemTitle;// 定融:合约编号
		TextView tradingItemName;// 多头(空头,中性)
		TextView tradingItemUnreadCount;
		TextView tradingItemTime;
		
		TextView price;// 本金
		TextView priceDetail;
		TextView newPrice;// 最新估值
		TextView newPriceDetail;
		TextView profitLoss;// 当期盈亏
		TextView profitLossDetail;
		
		View tradingItemDivider;// 盈亏此项的分割线
		TextView tradingItemDesc;// 此item的描述,比如定融人的备注信息
		RoundedImageView tradingItemHead;// 此item的头像,比如定融人的头像
		View typeView;//类型的颜色标志,比如定融灰色
		
		/**
		 * Cursor column positions filled in by newChildView; -1 means that column was not found in
		 * the cursor.
		 */
		int jcColumnIndex;
		int typeColumnIndex ;
		int nameColumnIndex;
		int timeColumnIndex;
		int zsColumnIndex;
		int zrColumnIndex;
		int memoColumnIndex;
		
	}
	class GroupViewHolder{
		
	}
}
