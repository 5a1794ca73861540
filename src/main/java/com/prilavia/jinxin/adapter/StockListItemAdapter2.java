/*
 * Backs an ExpandableListView of stock picks: each group is a named list, and each child is a
 * stock row whose name, code, prices and note are shown in full or masked, depending on the
 * ContactsBean from getContactsBean() and the stock's VIP level. Child rows compute the percent
 * change between the two prices and show an unread badge. They also show the avatar and name for
 * oper_id from the contact cache; on a cache miss they queue a Volley user-detail request whose
 * listener fills the cache and redraws the list. The group header toggles expansion and opens a
 * full-screen popup whose options reverse the order of that group's rows.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.prilavia.jinxin.i.IImage;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.BadgeView;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * groupList and childList are parallel: childList.get(i) holds the rows shown under
 * groupList.get(i), so both must have the same size or child lookups go out of range.
 */
public class StockListItemAdapter2 extends BaseExpandableListAdapter {
	private List<String> groupList ;//分组List
	private List<List<StockBean>> childList ;//组内数据
	private Activity mContext;
	private LayoutInflater inflater;
	private Resources res;
	private DisplayImageOptions options;
	RequestQueue queue;
	DecimalFormat decimalFormat;
	ExpandableListView listView;
	/**
	 * listView is kept so header clicks can expand or collapse groups directly; the Volley queue
	 * comes from JinXinApplication.
	 */
	public StockListItemAdapter2(Activity mContext,List<String> groupList,List<List<StockBean>> childList,ExpandableListView listView) {
		this.groupList = groupList;
		this.childList = childList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_online_loading).showImageForEmptyUri(R.drawable.head_online_loading).showImageOnFail(R.drawable.head_online_loading)
				.cacheInMemory(true).cacheOnDisk(true).build();
		queue = JinXinApplication.getRequestQueue(mContext);
		// For example 0.1 formats as 10.00% and -0.025 as -2.50%.
		decimalFormat = new DecimalFormat("0.00%");//构造方法的字符格式这里如果小数不足2位,会以0补足.
		this.listView = listView;
		// Sets a JVM-wide system property, not adapter state, so it stays set after this adapter
		// is gone.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		res = mContext.getResources();
	}
	
	@Override
	public StockBean getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside its group, so different groups share the same id
		// values.
		return childPosition;
	}
	/**
	 * Caches a row's views so a recycled convertView skips findViewById; typeTv and typeTvDetail
	 * are never looked up and stay null.
	 */
	class ChildViewHolder{
		TextView tradingItemTitle;
		TextView tradingItemName;
		BadgeView tradingItemUnreadCount;
		TextView	tradingItemTime;
	
		TextView price;
		TextView priceDetail;
		TextView newPrice;
		TextView newPriceDetail;
		TextView profitLoss;
		TextView profitLossDetail;
		
		TextView		tradingItemDesc;
		RoundedImageView 	tradingItemHead;
		TextView typeTv;
		TextView typeTvDetail;
		LinearLayout typeLinear;
		View typeView;
		TextView refreshTime;
		TextView tradingSenderName;
		View tradingItemDivider;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// A fresh row is inflated without a parent, and its holder is attached as the tag only at
		// the end of this method.
		if(convertView == null){
			convertView =  inflater.inflate(R.layout.item_studio_stock_child, null);
			holder = new ChildViewHolder();
			holder.tradingItemTitle = (TextView) convertView
					.findViewById(R.id.tradingItemTitle);
			holder.tradingItemName = (TextView) convertView
					.findViewById(R.id.tradingItemName);
			holder.tradingItemUnreadCount = (BadgeView) convertView
					.findViewById(R.id.tradingItemUnreadCount);
			holder.tradingItemTime = (TextView) convertView
					.findViewById(R.id.tradingItemTime);
			holder.refreshTime = (TextView) convertView
					.findViewById(R.id.refreshTime);
			
			holder.price = (TextView) convertView
					.findViewById(R.id.price);
			holder.priceDetail = (TextView) convertView
					.findViewById(R.id.priceDetail);
			holder.newPrice = (TextView) convertView
					.findViewById(R.id.newPrice);
			holder.newPriceDetail = (TextView) convertView
					.findViewById(R.id.newPriceDetail);
			holder.profitLoss = (TextView) convertView
					.findViewById(R.id.profitLoss);
			holder.profitLossDetail = (TextView) convertView
					.findViewById(R.id.profitLossDetail);
			
			holder.tradingItemDesc = (TextView) convertView
					.findViewById(R.id.tradingItemDesc);
			holder.tradingItemHead = (RoundedImageView) convertView
					.findViewById(R.id.tradingItemHead);
			holder.tradingItemDivider = convertView
					.findViewById(R.id.tradingItemDivider);
			holder.typeLinear = (LinearLayout) convertView
					.findViewById(R.id.typeLinear);
			holder.typeView = convertView.findViewById(R.id.typeView);
			holder.tradingSenderName = (TextView) convertView
					.findViewById(R.id.tradingSenderName);
		}else{
			holder =(ChildViewHolder) convertView.getTag();
		}
		// Every display string starts as the loading text and keeps it unless getContactsBean()
		// returns a bean and the stock carries a VIP level.
		final StockBean bean = childList.get(groupPosition).get(childPosition);
		String price = "加载中...";
		String opPrice = "加载中...";
		String code = "加载中...";
		String name = "加载中...";
		String memo = "加载中...";
		if(ContactCacheImp.instance().getContactsBean()!=null&&bean.getVip()!=null){
			ContactsBean conBean = ContactCacheImp.instance().getContactsBean();
			// Authorization 0, 5 and 10 gate on level: if userlevel is below the stock's VIP
			// level, the prices become -- and the code keeps its first three characters, so level
			// 3 against VIP 5 turns 600519 into 600*** with the note VIP 5 可见. Authorization 30,
			// 50 and 200 always reveal everything, and any other value leaves the loading text.
			switch (Integer.valueOf(conBean.getAuthorize())) {
			case 0://普通版
			case 5://5级
			case 10://10级
				if(Integer.valueOf(conBean.getUserlevel())<Integer.valueOf(bean.getVip())){
					name  = "VIP "+bean.getVip()+" 可见";
					price  = "--";
					opPrice  = "--";
					// substring needs a code of at least three characters.
					code  = bean.getCode().substring(0, 3)+"***";
					memo = name;
				}else{
					price  = bean.getPrice();
					opPrice  = bean.getOprice();
					code  = bean.getCode();
					name  = bean.getName();
					memo  = bean.getDpmemo();
				}
				break;
			case 30://30级VIP可见
			case 50://50级VIP可见
			case 200://正式
				price  = bean.getPrice();
				opPrice  = bean.getOprice();
				code  = bean.getCode();
				name  = bean.getName();
				memo  = bean.getDpmemo();
				break;
			}
		
		}
	
		
		// Mark 1 labels the row as moved out (调出); any other mark labels it as moved in (调入).
		if(bean.getMark() ==1){
			holder.newPrice.setText("调出价格");
			holder.tradingItemTime.setText("调出时间 : "+bean.getTime());
		}else{
			holder.newPrice.setText("最新价格");
			holder.tradingItemTime.setText("调入时间 : "+bean.getTime());
		}
		holder.refreshTime.setVisibility(View.GONE);
		holder.tradingItemName.setText(code +" ("+name+")");
		// This shows the possibly masked price, but the change below is computed from the raw bean
		// prices, so masked rows still show a real percentage.
		holder.priceDetail.setText(price);
		try {
			// A missing price, or an oprice of exactly 0.00, shows -- in green instead of a
			// change.
			if(bean.getOprice() == null||"".equals(bean.getOprice())||bean.getPrice()==null||"".equals(bean.getPrice())||"0.00".equals(bean.getOprice())){
				holder.newPriceDetail.setText("--");
				holder.profitLossDetail.setTextColor(mContext.getResources().getColor(R.color.stock2_green));;
				holder.profitLossDetail.setText("--");
			}else{
				// Change is relative to price: price 10.00 and oprice 11.50 give
				// (11.50-10.00)/10.00 = 0.15, shown as 15.00% in red. Zero or more is red and
				// below zero is green; a zero price gives Infinity or NaN instead of throwing, and
				// NaN falls to green.
				float percent = (Float.valueOf(bean.getOprice())-Float.valueOf(bean.getPrice()))/Float.valueOf(bean.getPrice());
				if(percent>=0){
					holder.profitLossDetail.setTextColor(mContext.getResources().getColor(R.color.stock2_red));
				}else{
					holder.profitLossDetail.setTextColor(mContext.getResources().getColor(R.color.stock2_green));
				}
				holder.newPriceDetail.setText(opPrice);
				holder.profitLossDetail.setText(decimalFormat.format(percent));
			}
		} catch (Exception e) {
			// Reached when a price string does not parse as a float; the row gets the same --
			// display as for missing data.
			holder.newPriceDetail.setText("--");
			holder.profitLossDetail.setTextColor(mContext.getResources().getColor(R.color.stock2_green));;
			holder.profitLossDetail.setText("--");
		}
		
		// Hidden first so a recycled row does not keep another row's badge.
		holder.tradingItemUnreadCount.setVisibility(View.GONE);
		if(bean.getUnReadCount()>0){
			holder.tradingItemUnreadCount.setVisibility(View.VISIBLE);
			holder.tradingItemUnreadCount.setText(String.valueOf(bean.getUnReadCount()));
		}
		// Contacts are cached under oper_id written as a decimal string.
		ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get(bean.getOper_id() + "");
		// Reset before the lookup so a recycled row never shows the previous sender's avatar or
		// name.
		holder.tradingItemHead.setImageResource(R.drawable.head_online_loading);
		if (holder.tradingSenderName != null) {
			holder.tradingSenderName.setText("");
		}
		if(contactsBean!=null){
			// Without a network the cached name and avatar are not set, so the row keeps the
			// cleared name and placeholder avatar.
			if(NetworkUtil.isNetWorkAvalibleBool(this.mContext)){
				displayImage(contactsBean.headImg , holder.tradingItemHead);
				if (holder.tradingSenderName != null) {
					// The name falls back from the nickname to the self nickname to the fixed 金信用户
					// label, and only a real name gets a trailing colon.
					String usename = contactsBean.getNickName();
					if(usename==null||usename.length()==0){
						usename = contactsBean.getSelfNickName();
					}
					if(usename==null|| usename.length()==0){
						holder.tradingSenderName.setText("金信用户");
					}else{
						holder.tradingSenderName.setText(usename+":");
					}
				}
			}
		}else{
			//发请求获取用户资料
			if(NetworkUtil.isNetWorkAvalibleBool(this.mContext)){
				// One listener serves as both the success and the error callback and keeps oper_id
				// so the parsed contact can be cached under it. After success the list is redrawn
				// and this row takes the cache branch; each bind while the cache is still empty
				// queues another request.
				RequestListener<JSONObject> listener = new RequestListener<JSONObject>(bean.getOper_id());
				queue.add(new JsonObjectRequest(Method.POST, UrlBuildUtil.getUserDetail(bean.getOper_id()), null, listener,listener));
			}
		}
		holder.tradingItemDesc.setText(memo);
		// The tag is set on every bind, and for a newly inflated row this is what the getTag
		// branch relies on the next time.
		convertView.setTag(holder);
		return convertView;
	}
	/**
	 * Formats the current time as month-day and time of day, without the year.
	 */
	private static CharSequence getNowTimeString() {    
	    long time=System.currentTimeMillis();
	    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");    
	    Date d1=new Date(time);    
	    String t1=format.format(d1);    
	    return ""+t1;    
	}    
	/**
	 * Formats a millisecond epoch time with the year, prefixed by the 刷新时间 label.
	 */
	private static CharSequence getRefreshTime(long timelong) {    
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
	    Date d1=new Date(timelong);    
	    String t1=format.format(d1);    
	    return "刷新时间:"+t1;    
	}  
	/**
	 * Levels 1 to 9 show the matching v1 to v9 drawable and 0 hides the view; any other level
	 * clears the background but leaves visibility as it was.
	 */
	private void setVIPIv(ImageView imageView,int level){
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
		}
	}
	@Override
	public int getChildrenCount(int groupPosition) {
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

	class GroupViewHolder{
		TextView stockGroupName;
		ImageView indicatorIv;
	}
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// There is no holder for group views, so their views are looked up again on every bind.
		View view;
		if(convertView == null){
			view = inflater.inflate(R.layout.item_studio_stock_group, null);
		}else{
			view = convertView;
		}
		TextView stockGroupName;
		TextView stockGroupUnreadNum;
		stockGroupName = (TextView) view.findViewById(R.id.item_studio_stock_group_groupName);
		stockGroupUnreadNum = (TextView) view.findViewById(R.id.item_studio_stock_group_unreadNum);
		View paixuLayout = view.findViewById(R.id.item_studio_stock_group_paixuLayout);
		// Listeners are set on every bind so they capture the current groupPosition of a recycled
		// header.
		paixuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaixuview(v, groupPosition);
			}
		});
		stockGroupUnreadNum.setVisibility(View.VISIBLE);
		stockGroupName.setText( getGroup(groupPosition).toString());
		// Shows the group's row count in full-width parentheses, e.g. （12）.
		stockGroupUnreadNum.setText( "（"+childList.get(groupPosition).size()+"）");
		View mainLayout = view.findViewById(R.id.item_studio_stock_group_mainLayout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listView.isGroupExpanded(groupPosition)){
					listView.collapseGroup(groupPosition);
				}else{
					listView.expandGroup(groupPosition);
				}
			}
		});
		return view;
	}
	/**
	 * Holds the popup that is currently shown, if any; dismissPopWindow nulls it.
	 */
	private PopupWindow popupWindow;
	protected void showPaixuview(View v,final int groupPosition) {
		// The header's screen y sizes an invisible spacer of y + 60 pixels at the top of the
		// popup's empty layout. That layout is made INVISIBLE rather than GONE, so it keeps its
		// height while hidden.
		int[] location = new int[2];  
		v.getLocationOnScreen(location);  
		View popupWindow_view = inflater.inflate(R.layout.fragment_stock_pop, null, false);
		LinearLayout f_stock_pop_nullLayout = (LinearLayout) popupWindow_view.findViewById(R.id.f_stock_pop_nullLayout);
		TextView tv = new TextView(mContext);
		tv.setVisibility(View.INVISIBLE);
		tv.setHeight(location[1]+60);
		f_stock_pop_nullLayout.addView(tv, 0);
		f_stock_pop_nullLayout.setVisibility(View.INVISIBLE);
		// Touches that no clickable child takes reach this listener and close the popup; returning
		// false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event) {  
				dismissPopWindow();
				return false;  
			}
		}); 
		View zuixinpinglunLayout = popupWindow_view.findViewById(R.id.f_stock_zuixinpinglunLayout);
		View zuixinpinglunTextView = popupWindow_view.findViewById(R.id.f_stock_zuixinpinglunTextView);
		zuixinpinglunTextView.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();
				// Reverses the tapped group's list in place and copies the other group references
				// into a new outer list, so a second tap restores the order. Because the same
				// inner list object is reversed, the caller's list for that group changes too.
				List<List<StockBean>> oldchildList = childList;
				List<List<StockBean>> newchildList = new ArrayList<List<StockBean>>();
				if(oldchildList!=null && oldchildList.size()>0){
					for(int i=0;i<oldchildList.size();i++){
						if(i==groupPosition){
							List<StockBean> paixu = oldchildList.get(groupPosition);
							Collections.reverse(paixu);
							newchildList.add(paixu);
						}else{
							newchildList.add(oldchildList.get(i));
						}
					}
				}
				// The outer list is replaced, so after the first reorder the caller's outer list
				// no longer feeds this adapter.
				childList = newchildList;
				notifyDataSetChanged();
			}
		});
		// The option's row layout runs the same reversal as its text view.
		zuixinpinglunLayout.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();
				List<List<StockBean>> oldchildList = childList;
				List<List<StockBean>> newchildList = new ArrayList<List<StockBean>>();
				if(oldchildList!=null && oldchildList.size()>0){
					for(int i=0;i<oldchildList.size();i++){
						if(i==groupPosition){
							List<StockBean> paixu = oldchildList.get(groupPosition);
							Collections.reverse(paixu);
							newchildList.add(paixu);
						}else{
							newchildList.add(oldchildList.get(i));
						}
					}
				}
				childList = newchildList;
				notifyDataSetChanged();
			}
		});

		// -1 for width and height is MATCH_PARENT, so the popup covers the screen from 0,0; true
		// makes it focusable.
		popupWindow = new PopupWindow(popupWindow_view, -1, -1, true);  
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0); 
	}
	
	/**
	 * The field is nulled after dismissing, so a second call does nothing.
	 */
	void dismissPopWindow(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Deletes the stored chat messages whose room, user and withUid columns all match: the current
	 * room, the current user and the given user.
	 */
	private void deleteUsers(long withUid) {
		String where = "_roomId=? AND _userId=? AND _withUid=? ";
		String[] selectionArgs = { StudioCacheImp.instance().getRoomId()+"", UserCacheImp.instance().getUserId()+"", withUid+""};
		mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, where, selectionArgs);
	}
	/**
	 * Either caches the fetched profile and redraws, or drops the cached contact and that user's
	 * messages.
	 */
	private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {
		private long userId;

		
		
		public RequestListener(long userId) {
			super();
			this.userId = userId;
		}

		/**
		 * Errors are ignored, so the row keeps its placeholder and the next bind asks again.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(T response) {
			try {
				// The response is cast to JSONObject, which matches the JsonObjectRequest that
				// uses this listener.
				ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject) response);
				// A profile with a nickname is cached under the id and the list is redrawn. A null
				// or empty nickname removes the cache entry and deletes that user's messages, and
				// a null bean changes nothing.
				if(bean!=null && bean.getNickName()!=null && !"".equals(bean.getNickName())){
					bean.setUserId(userId);
					ContactCacheImp.instance().set(userId+"", bean);
					notifyDataSetChanged();
				}else if(bean!=null){
					ContactCacheImp.instance().remove(userId+"");
					deleteUsers(userId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
}
	/**
	 * Delegates to the Activity, which must implement IImage or the cast throws
	 * ClassCastException.
	 */
	private void displayImage(String url, ImageView imageView) {
		((IImage) this.mContext).displayImage(url, imageView);
	}
}
