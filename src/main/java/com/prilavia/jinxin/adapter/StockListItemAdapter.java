/*
 * Feeds an expandable list with one header row per group name and one row per stock entry;
 * groupList and childList are parallel, so childList.get(i) holds the rows under groupList.get(i).
 * getChildView decides what each row may reveal by comparing the cached current contact's
 * authorize value and user level with the stock's vip level, then derives a percent change between
 * the two prices. Row avatars come from the contact cache, and on a miss with network available a
 * user-detail request is posted. Its listener either caches the parsed contact and calls
 * notifyDataSetChanged so rows redraw, or evicts the contact and deletes matching chat messages.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.BadgeView;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockListItemAdapter extends BaseExpandableListAdapter{
	private List<String> groupList;
	private List<List<StockBean>> childList;
	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions options;
    RequestQueue queue;
	DecimalFormat decimalFormat;
	public StockListItemAdapter(Context mContext,List<String> groupList,List<List<StockBean>> childList){
		this.groupList = groupList;
		this.childList = childList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		// Loading, empty-URI and failure states all use the same placeholder drawable, and results
		// are cached in memory and on disk so a row scrolled back into view can be served from
		// cache.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_online_loading).showImageForEmptyUri(R.drawable.head_online_loading).showImageOnFail(R.drawable.head_online_loading).cacheInMemory(true)
		.cacheOnDisk(true).build();
		queue = JinXinApplication.getRequestQueue(mContext);
		// The pattern multiplies by 100 and keeps two decimals with a percent sign, so a ratio of
		// 0.0523 displays as 5.23%.
		decimalFormat = new DecimalFormat("0.00%");
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// Sub-views are looked up only when a fresh layout is inflated; the holder is attached
		// with setTag near the end of this method, which the else branch relies on when the view
		// is recycled.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.stock_list_child_item_layout,null);
			holder = new ChildViewHolder();
			holder.tradingItemTitle = (TextView)convertView.findViewById(R.id.tradingItemTitle);
			holder.radingItemLevelIv = (ImageView)convertView.findViewById(R.id.radingItemLevelIv);
			holder.tradingItemName = (TextView)convertView.findViewById(R.id.tradingItemName);
			holder.tradingItemUnreadCount = (BadgeView)convertView.findViewById(R.id.tradingItemUnreadCount);
			holder.tradingItemTime = (TextView)convertView.findViewById(R.id.tradingItemTime);
			holder.refreshTime = (TextView)convertView.findViewById(R.id.refreshTime);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.priceDetail = (TextView)convertView.findViewById(R.id.priceDetail);
			holder.newPrice = (TextView)convertView.findViewById(R.id.newPrice);
			holder.newPriceDetail = (TextView)convertView.findViewById(R.id.newPriceDetail);
			holder.profitLoss = (TextView)convertView.findViewById(R.id.profitLoss);
			holder.profitLossDetail = (TextView)convertView.findViewById(R.id.profitLossDetail);
			holder.tradingItemDesc = (TextView)convertView.findViewById(R.id.tradingItemDesc);
			holder.tradingItemHead = (RoundedImageView)convertView.findViewById(R.id.tradingItemHead);
			holder.tradingItemDivider = convertView.findViewById(R.id.tradingItemDivider);
			holder.typeLinear = (LinearLayout)convertView.findViewById(R.id.typeLinear);
			holder.typeView = convertView.findViewById(R.id.typeView);
		} else
		{
			holder = (ChildViewHolder)convertView.getTag();
		}
		// Every text starts as the loading placeholder and stays that way when no current contact
		// is cached, the stock has no vip value, or authorize matches none of the cases below.
		StockBean bean = childList.get(groupPosition).get(childPosition);
		String price = "加载中...";
		String opPrice = "加载中...";
		String code = "加载中...";
		String name = "加载中...";
		String memo = "加载中...";
		if(ContactCacheImp.instance().getContactsBean()!=null&&bean.getVip()!=null){
			ContactsBean conBean = ContactCacheImp.instance().getContactsBean();
			// authorize, userlevel and vip must be numeric strings, because Integer.valueOf on
			// them is not guarded here.
			switch (Integer.valueOf(conBean.getAuthorize()))
	    	{
	    		case 0:
	    		case 5:
	    		case 10:
	    			// For authorize 0, 5 or 10 the user level gates the row: with userlevel 2 and
	    			// vip 3, prices become "--", the code keeps its first three characters plus
	    			// "***" (for "600519" that is "600***"), and both name and memo show the
	    			// VIP-level text; code therefore needs at least three characters.
	    			if(Integer.valueOf(conBean.getUserlevel())<Integer.valueOf(bean.getVip())){
	    				price = "--";
	    				opPrice = "--";
	    				code = bean.getCode().substring(0, 3)+"***";
	    				name = "VIP "+bean.getVip()+" 可见";
	    				memo = name;						
	    			}else{
	    				price = bean.getPrice();
	    				opPrice = bean.getOprice();
	    				code = bean.getCode();
	    				name = bean.getName();
	    				memo = bean.getDpmemo();	
	    			}
	    			break ;
	    		// Authorize 30, 50 or 200 shows every field regardless of level.
	    		case 30:
	    		case 50:
	    		case 200:
					price = bean.getPrice();
					opPrice = bean.getOprice();
					code = bean.getCode();
					name = bean.getName();
					memo = bean.getDpmemo();
		    		break ;
	    	}
		}
		// A missing or non-numeric vip throws here and setVIPIv is skipped, so a recycled view
		// keeps the previous row's level badge.
		try {
			setVIPIv(holder.radingItemLevelIv, Integer.valueOf(bean.getVip()));
		} catch (Exception e) {
		}
		// Mark 1 relabels the second price and the time as exit values; any other mark uses the
		// latest-price and entry-time labels.
		if(bean.getMark()==1){
			holder.newPrice.setText("调出价格");
			holder.tradingItemTime.setText("调出时间 : "+bean.getTime());
		} else {
			holder.newPrice.setText("最新价格");
			holder.tradingItemTime.setText("调入时间 : "+bean.getTime());
		}
		holder.refreshTime.setVisibility(View.GONE);
		holder.tradingItemName.setText(code+" ("+name+")");		
		holder.priceDetail.setText(price);
		try {
			// The percent is computed from the bean's own price strings, not the possibly masked
			// display strings, and is skipped when either price is null or empty or oprice is
			// "0.00".
			if(bean.getOprice()!=null&&!"".equals(bean.getOprice())&&bean.getPrice()!=null&&!"".equals(bean.getPrice())&&!"0.00".equals(bean.getOprice())){
				// Example: price 10.00 and oprice 11.00 give (11 - 10) / 10 = 0.1, shown red as
				// 10.00%; oprice 9.50 gives -0.05, shown green as -5.00%.
				float percent = (Float.valueOf(bean.getOprice())-Float.valueOf(bean.getPrice()))/Float.valueOf(bean.getPrice());
				if (percent >= 0) {
					holder.profitLossDetail.setTextColor(mContext.getResources()
							.getColor(R.color.red));

				} else {
					holder.profitLossDetail.setTextColor(mContext.getResources()
							.getColor(R.color.green));
				}
				holder.newPriceDetail.setText(opPrice);
				holder.profitLossDetail.setText(decimalFormat.format(percent));			
			} else {
				holder.newPriceDetail.setText("--");			
				holder.profitLossDetail.setTextColor(mContext.getResources()
						.getColor(R.color.green));
				holder.profitLossDetail.setText("--");
			}
		} catch (Exception e) {
			holder.newPriceDetail.setText("--");			
			holder.profitLossDetail.setTextColor(mContext.getResources()
					.getColor(R.color.green));
			holder.profitLossDetail.setText("--");
		}
		// Hiding the badge first keeps a recycled view from showing an earlier row's count.
		holder.tradingItemUnreadCount.setVisibility(View.GONE);
		if (bean.getUnReadCount() > 0) {
			holder.tradingItemUnreadCount.setVisibility(View.VISIBLE);
			holder.tradingItemUnreadCount.setText(String.valueOf(bean.getUnReadCount()));
		}
		// Contacts are cached under the operator id converted to a string.
		ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get(bean.getOper_id()+"");
		// The placeholder is set before any load so a recycled row never keeps the previous
		// operator's avatar.
		holder.tradingItemHead.setImageResource(R.drawable.head_online_loading);
		if(contactsBean != null) {
			if(NetworkUtil.isNetWorkAvalibleBool(mContext)) {
				Utils.displayImage(contactsBean.headImg, holder.tradingItemHead, options);
			}
		} else {
			if(NetworkUtil.isNetWorkAvalibleBool(mContext)) {
				// Every bind of a row whose operator is not yet cached queues a new POST; one
				// listener object serves both the success and error callbacks and carries the
				// operator id.
				RequestListener<JSONObject> listener = new RequestListener<JSONObject>(bean.getOper_id());
				queue.add(new JsonObjectRequest(Method.POST,UrlBuildUtil.getUserDetail(bean.getOper_id()), null, listener, listener));
			}
		}
		holder.tradingItemDesc.setText(memo);
		convertView.setTag(holder);
		return convertView;
	}

	private CharSequence getNowTimeString() {
        long time = System.currentTimeMillis();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        return "刷新时间:" + t1;
    }
	/**
	 * The background is cleared first; levels 1 through 9 show the matching drawable, 0 hides the
	 * view, and any other value leaves no background but keeps the earlier visibility.
	 */
	private void setVIPIv(ImageView imageView, int level) {
    	imageView.setBackgroundResource(0);
		switch (level) {
		case 0:
			imageView.setBackgroundResource(0);
			imageView.setVisibility(View.GONE);
			break;
		case 1:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v1);
			break;
		case 2:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v2);
			break;
		case 3:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v3);
			break;
		case 4:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v4);
			break;
		case 5:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v5);
			break;
		case 6:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v6);
			break;
		case 7:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v7);
			break;
		case 8:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v8);
			break;
		case 9:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.v9);
			break;
		default:
			break;
		}

	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Both lists are indexed by the same group position, so childList needs at least as many
		// entries as groupList.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		if(convertView==null)
		{
			view = inflater.inflate(R.layout.stock_list_group_item_layout,null);
		} else
		{
			view = convertView;
		}
		TextView stockGroupName = (TextView)view.findViewById(R.id.stockGroupName);
		TextView stockGroupUnreadNum = (TextView)view.findViewById(R.id.stockGroupUnreadNum);
		ImageView indicatorIv = (ImageView)view.findViewById(R.id.indicatorIv);
		stockGroupUnreadNum.setVisibility(View.VISIBLE);
		stockGroupName.setText(getGroup(groupPosition).toString());
		// The bracketed number is the count of rows in the group.
		stockGroupUnreadNum.setText("（"+childList.get(groupPosition).size()+"）");
		if(isExpanded){
			indicatorIv.setBackgroundResource(R.drawable.member_group_expanded);
		}else{
			indicatorIv.setBackgroundResource(R.drawable.member_group_unexpanded);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildViewHolder
	{
		TextView tradingItemTitle;
		ImageView radingItemLevelIv;
		TextView tradingItemName;
		BadgeView tradingItemUnreadCount;
		TextView tradingItemTime;
		TextView refreshTime;
		TextView price;
		TextView priceDetail;
		TextView newPrice;
		TextView newPriceDetail;
		TextView profitLoss;
		TextView profitLossDetail;
		TextView tradingItemDesc;
		RoundedImageView tradingItemHead;
		View tradingItemDivider;
		LinearLayout typeLinear;
        TextView typeTv;
        TextView typeTvDetail;
        View typeView;

	}
	class GroupViewHolder
	{
		TextView stockGroupName;
		ImageView indicatorIv;
	}
	/**
	 * Ties a user-detail response back to the operator id it was requested for, since the response
	 * is handled after getChildView has returned.
	 */
	private class RequestListener<T> implements Response.Listener<T>,Response.ErrorListener {
		private long userId;
		public RequestListener(long userId) {
			this.userId = userId;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {}

		@Override
		public void onResponse(T response) {
			try {
				// The cast assumes T is JSONObject, which holds for the JsonObjectRequest built in
				// getChildView.
				ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject)response);
				// A non-empty nickname marks a usable contact: the id is stamped on it, it is
				// cached, and the redraw lets getChildView find it and load the avatar.
				if(bean!=null && bean.getNickName()!=null && !"".equals(bean.getNickName())) {
					bean.setUserId(userId);
					ContactCacheImp.instance().set(String.valueOf(userId), bean);
					notifyDataSetChanged();
				} else if(bean!=null) {
						ContactCacheImp.instance().remove(String.valueOf(userId));
						deleteUsers(userId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Deletes chat messages in the current studio room between the current user and the given
	 * counterpart; all three values are bound as string selection arguments.
	 */
	private void deleteUsers(long withUid) {
		String where = "_roomId=? AND _userId=? AND _withUid=? ";
		String[] selectionArgs = {StudioCacheImp.instance().getRoomId()+"", UserCacheImp.instance().getUserId() + "", withUid + ""};
		mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, where, selectionArgs);
	}
}
