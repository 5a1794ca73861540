/*
 * Binds a feed of DiscoveryBean items to list rows and picks one of three row sections by the
 * item's dtype: 1 for a web article or a viewpoint with up to three images, 2 for a trading order,
 * 3 for a lecture-style web link. Studio and sender details come from StudioCacheImp and
 * UserCacheImp. When a lookup misses, a background database read or a Volley request fills the
 * cache and then calls notifyDataSetChanged, so getView runs again and finds the data. A praise
 * tap sends a Volley request whose success updates the item and refreshes the list. Other taps
 * open BrowseActivity or ViewPointImageActivity, post EventBus room events, or hand text to
 * Loginer for sharing.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.async.GetUserInfoAsyncTask;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.bean.DiscoveryBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.W;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.EnterRoomDisEvent;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.ViewPointImageActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.share.Loginer;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so it can register itself on the three row sections; per-row
 * behaviour comes from anonymous listeners that are rebuilt on every bind.
 */
public class DiscoveryListAdapter extends ArrayAdapter<DiscoveryBean> implements OnClickListener{
	
	private Context mContext;
	/**
	 * Ids 1, 2 and 3 are given to the viewpoint image views created at bind time, and
	 * ImageOnClickListener maps them back to image positions 0, 1 and 2.
	 */
	private final int leftIvId = 1;
	private final int middleIvId = 2;
	private final int rightIvId = 3;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions msgOptions;
	private DisplayImageOptions webImgOptions;
	private RequestQueue queue;
	private LayoutInflater inflater;
	/**
	 * Formats fractions as percentages with two decimals, e.g. 0.1234 becomes "12.34%".
	 */
	private DecimalFormat df3;
	/**
	 * Screen width in pixels, read once at construction and used to size viewpoint thumbnails.
	 */
	private int layoutWidth;
	/**
	 * Horizontal space kept to the left of the image row: 70dp converted to pixels.
	 */
	private final float leftMargin;
	/**
	 * Gap after a thumbnail: 14dp in pixels.
	 */
	private final float imageMargin;
	Loginer loginer;

	public DiscoveryListAdapter(Context context,DisplayMetrics dm) {
		super(context, R.layout.dis_item_layout);
		this.mContext=context;
		this.inflater = LayoutInflater.from(context);
		// The cast throws ClassCastException unless the adapter is built with an Activity context,
		// which getRoomDetail also relies on.
		loginer = new Loginer((Activity)mContext, UMType.SHARE);
		
		layoutWidth = dm.widthPixels;
		// Dimensions are converted with the device density, e.g. at density 3.0, 70dp gives 210px
		// and 14dp gives 42px.
		leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
		imageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
		
		// The three option sets differ only in their placeholder drawable (head, picture preview,
		// article), and all of them cache in memory and on disk.
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_online_loading).showImageForEmptyUri(R.drawable.head_online_loading)
		.showImageOnFail(R.drawable.head_online_loading).cacheInMemory(true).cacheOnDisk(true).build();
		
		msgOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_preview_loading).showImageForEmptyUri(R.drawable.pic_preview_loading)
		.showImageOnFail(R.drawable.pic_preview_loading).cacheInMemory(true).cacheOnDisk(true).build();
		
		webImgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.article_url)
		.showImageForEmptyUri(R.drawable.article_url).showImageOnFail(R.drawable.article_url)
		.cacheInMemory(true).cacheOnDisk(true).build();
		// Application-wide request queue, used for user-detail and praise requests.
		queue = JinXinApplication.getRequestQueue(mContext);
		df3 = (DecimalFormat)NumberFormat.getInstance(Locale.CHINESE);
        df3.applyPattern("0.00%");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A new row inflates and looks up each child once; a recycled row reuses the holder stored
		// in its tag, so every field below must be reset on each bind.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.dis_item_layout, null);
			holder = new ViewHolder();
			holder.disViewPointLayout=convertView.findViewById(R.id.dis_viewpoint_layout);
			holder.disTrOrderLayout=convertView.findViewById(R.id.dis_torder_layout);
			holder.disWebViewLayout=convertView.findViewById(R.id.dis_webview_layout);
			holder.disViewPointLectureTv=(TextView)convertView.findViewById(R.id.dis_viewpoint_lectureTv);
			holder.disViewPointSoundBar=(SoundPlayBar)convertView.findViewById(R.id.dis_viewpoint_soundPlayBar);
			holder.disViewPointImageLay=(LinearLayout)convertView.findViewById(R.id.dis_viewpoint_imagelay);
			holder.disWebViewTitleTv=(TextView)convertView.findViewById(R.id.dis_webview_pointWebTitleTv);
			holder.disWebViewContentTv=(TextView)convertView.findViewById(R.id.dis_webview_pointWebContentTv);
			holder.disWebPicIv=(ImageView)convertView.findViewById(R.id.dis_webview_pointWebPicIv);
			holder.disStudioNameTv=(TextView)convertView.findViewById(R.id.dis_item_studioName);
			holder.disTimeTv=(TextView)convertView.findViewById(R.id.dis_item_timeTv);
			holder.disLogoIv=(RoundedImageView)convertView.findViewById(R.id.dis_item_logoIv);
			holder.disZanIv=(ImageView)convertView.findViewById(R.id.dis_item_zan);
			holder.disShareLay=convertView.findViewById(R.id.dis_item_shareLay);
			holder.disZanLay=convertView.findViewById(R.id.dis_item_zanLay);
			holder.disTrOrderNameTv=(TextView)convertView.findViewById(R.id.dis_torder_nameTv);
			holder.disTrOrderTypeIv=(ImageView)convertView.findViewById(R.id.dis_torder_typeIv);
			holder.disPraiseTimes=(TextView)convertView.findViewById(R.id.dis_item_zanTimes);
			holder.disFromWho=(TextView)convertView.findViewById(R.id.dis_item_from);
			holder.disTrOrderYklayout=convertView.findViewById(R.id.dis_torder_yk_layout);
			holder.disTrOrderDcPrice=(TextView)convertView.findViewById(R.id.dis_torder_dcPrice);
			holder.disTrOrderYk=(TextView)convertView.findViewById(R.id.dis_torder_yk);
			holder.disTrOrderYk2=(TextView)convertView.findViewById(R.id.dis_torder_yk2);
			holder.disTrOrderContent=(TextView)convertView.findViewById(R.id.trading_order_content);
			holder.disTrOrderDcPriceTitle = (TextView)convertView.findViewById(R.id.dis_torder_dcPrice_title);
			holder.disTrOrderDlayout = convertView.findViewById(R.id.dis_torder_d_Layout);
			holder.disTrOrderItemLayout =
				convertView.findViewById(R.id.trading_order_list_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final DiscoveryBean disBean = getItem(position);
		log("disBean", "disBean:"+disBean);
		// A recycled row may still show another dtype's section, so all three are hidden here and
		// the switch below makes the matching one visible.
		holder.disViewPointLayout.setVisibility(View.GONE);
		holder.disTrOrderLayout.setVisibility(View.GONE);
		holder.disWebViewLayout.setVisibility(View.GONE);
		holder.disViewPointLayout.setOnClickListener(this);
		holder.disTrOrderLayout.setOnClickListener(this);
		holder.disWebViewLayout.setOnClickListener(this);
		// Placeholder logo and name are set first, so a recycled row never shows the previous
		// item's studio while the cache misses.
		holder.disLogoIv.setImageResource(R.drawable.pic_preview_loading);
		holder.disStudioNameTv.setText("房间名称");
		holder.disFromWho.setText("");
		// Studios are cached under the room id as a string. On a miss the row keeps its
		// placeholders and getRoomDetail loads the studio, caches it and refreshes the list, so a
		// later bind takes the else branch.
		final StudioBean stuBean = (StudioBean) StudioCacheImp.instance().get(getItem(position).getRoomid()+"");
		if(stuBean == null){
			getRoomDetail(disBean.getRoomid());
		}else{
			displayImage(stuBean.getLogoUrl(), holder.disLogoIv, msgOptions);
			holder.disStudioNameTv.setText(stuBean.getName());
		}
		// ispraise is a string flag: only "true" shows the count and the filled icon, and then a
		// tap only reminds a logged-out user to log in.
		if("true".equals(disBean.getIspraise())){
			holder.disPraiseTimes.setText(disBean.getPraise()+"");
			holder.disZanIv.setBackgroundResource(R.drawable.zan_prised);
			holder.disZanLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(UserCacheImp.instance().getUserBean() == null){
						JinXinToast.showToast(mContext, R.string.please_login_first, 2500);
					}
				}
			});
		}else{
			holder.disPraiseTimes.setText("赞");
			holder.disZanIv.setBackgroundResource(R.drawable.zan_prise);
			holder.disZanLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(UserCacheImp.instance().getUserBean() == null){
						JinXinToast.showToast(mContext, R.string.please_login_first, 2500);
					}else{
						// isPraised is a local flag set before the request returns, so a second
						// tap while the request is in flight gets the already-praised toast rather
						// than a second request. If the request fails, the flag stays set.
						if(!disBean.isPraised()){
							handlePraise(Integer.valueOf(disBean.getDtype()), disBean.getTid(), disBean.getPraise(), disBean, position);
							disBean.setPraised(true);
							getItem(position).setPraised(true);
						}else{
							JinXinToast.showToast(mContext, R.string.praised_already, 2500);
						}
					}
				}
			});
		}
		// Sender lookup works like the studio lookup. A miss shows the name carried in the item
		// and, when the network is up, queues a user-detail request whose listener caches the user
		// and refreshes the list. Each bind that misses queues its own request.
		UserBean userBean = (UserBean) UserCacheImp.instance().get(disBean.getSenderId()+"");
		if(userBean == null){
			if(NetworkUtil.isNetWorkAvalibleBool(mContext)){
				RequestListener<JSONObject> requestListener = new RequestListener<JSONObject>(disBean.getSenderId());
				queue.add(new JsonObjectRequest(Request.Method.POST,UrlBuildUtil.getUserDetail(disBean.getSenderId()), null,
						requestListener, requestListener));
			}
			holder.disFromWho.setText(disBean.getSenderName());
		}else{
			String nickName = userBean.getName();
			// Names longer than six characters keep their first seven plus "..": "abcdefgh"
			// becomes "abcdefg..", and a seven-character name keeps all seven and still gains
			// "..".
			if(nickName.length() > 6){
				nickName = nickName.substring(0, 7)+"..";
			}
			holder.disFromWho.setText(nickName);
		}
		// dtype selects the section. 1 parses memo as a W holding text, image URLs and a link; 2
		// shows a trading order; 3 parses memo as a LectureBean.W. Other values leave all three
		// sections hidden.
		switch(Integer.valueOf(disBean.getDtype())){
		case 1:
			W w = null;
			// A null memo, or one that fails to parse, leaves w null, so the row shows no section
			// for this dtype.
			try {
				if (disBean.getMemo() != null)
					w = HttpParseJsonUtil.getInstance().toWBean(disBean.getMemo());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (w != null) {
				final String content = w.getC();
				final ArrayList<String> imageUrls = w.getP();
				// Within dtype 1, type "html" uses the web section with the first image as its
				// picture and "view" uses the viewpoint section; any other type shows nothing.
				if ("html".equals(disBean.getType())) {
					holder.disWebViewLayout.setVisibility(View.VISIBLE);
					holder.disWebViewTitleTv.setText(disBean.getTitle());
					holder.disWebViewContentTv.setVisibility(View.VISIBLE);
					if (content != null && !"".equals(content)) {
						holder.disWebViewContentTv.setText(content);
					} else {
						holder.disWebViewContentTv.setText("");
					}
					if (imageUrls != null && imageUrls.size() != 0) {
						displayImage(imageUrls.get(0), holder.disWebPicIv,webImgOptions);
					} else {
						holder.disWebPicIv.setImageResource(R.drawable.article_url);
					}
					final String url = w.getU();
					log("TestIn", "000 url : " + url);
					// Listeners are replaced on every bind so that a recycled row acts on its
					// current item; the values they capture are final copies taken during this
					// bind.
					holder.disWebViewLayout.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("browse_title",disBean.getTitle());
									bundle.putString("browse_url", url);
									bundle.putString("browse_content", content);
									bundle.putString("browse_imageUrl", url);
									bundle.putLong("browse_time", disBean.getSendTime());
									bundle.putLong("browse_userId", disBean.getSenderId());
									UICommon.INSTANCE.showActivity(mContext,BrowseActivity.class, bundle);
								}
							});
					// Shares with the first image URL when there is one, and with the article
					// drawable otherwise.
					holder.disShareLay.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									if (imageUrls != null && imageUrls.size() != 0) {
										loginer.showDesktop(disBean.getTitle(),content, String.valueOf(disBean.getRoomid()),String.valueOf(disBean.getuId()),imageUrls.get(0),url);
									} else {
										loginer.showDesktop(disBean.getTitle(),content, String.valueOf(disBean.getRoomid()),String.valueOf(disBean.getuId()),R.drawable.article_url,url);
									}
								}
							});
				} else if ("view".equals(disBean.getType())) {
					// The studio as cached at bind time. If the cache missed, it stays null inside
					// the share listener even after a later refresh, until the row is bound again.
					final StudioBean stuBean2 = stuBean;
					holder.disViewPointLayout.setVisibility(View.VISIBLE);
					holder.disViewPointLectureTv.setVisibility(View.GONE);
					holder.disViewPointImageLay.setVisibility(View.GONE);
					// Image views from the previous bind are removed before new ones are added;
					// without this step, recycled rows would pile up thumbnails.
					holder.disViewPointImageLay.removeAllViews();
					if (content != null && !"".equals(content)) {
						holder.disViewPointLectureTv.setVisibility(View.VISIBLE);
						holder.disViewPointLectureTv.setText(Utils.replaceBrIntoString(w.getC()));
					}
					if (imageUrls != null && imageUrls.size() > 0) {
						holder.disViewPointImageLay.setVisibility(View.VISIBLE);
						// One URL gets a single wrap-content image, and two or three URLs get
						// three equal squares. Lists of four or more match no case, so the image
						// row is visible but empty.
						switch (imageUrls.size()) {
							case 1:
								LinearLayout.LayoutParams lpOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lpOne.rightMargin = (int)imageMargin;
								ImageView leftIvOne = createImageView(mContext, leftIvId, imageUrls);
								holder.disViewPointImageLay.addView(leftIvOne, lpOne);
								displayImage(imageUrls.get(0), leftIvOne,msgOptions);
								break;
							case 2:
							case 3:
								// Three squares and three gaps share the width left after the left
								// margin. At 1080px wide and density 3.0: (1080 - 210 - 3*42) / 3
								// = 248px per side.
								int imageWidth = (int)((layoutWidth - leftMargin - 3 * imageMargin) / 3);
								int imageHeight = imageWidth;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
								lp.rightMargin = (int)imageMargin;
								
								ImageView leftIv = createImageView(mContext, leftIvId, imageUrls);
								ImageView middleIv = createImageView(mContext, middleIvId, imageUrls);
								ImageView rightIv = createImageView(mContext, rightIvId, imageUrls);
								holder.disViewPointImageLay.addView(leftIv, lp);
								holder.disViewPointImageLay.addView(middleIv, lp);
								// The last image gets params with no right margin.
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
								holder.disViewPointImageLay.addView(rightIv, lp1);
								log("imageUrls", "imageUrls"+imageUrls);
								// Loads each URL into the view at the same index; with two URLs
								// the right view is still added, but no image is requested for it.
								for(int i=0; i<imageUrls.size(); i++){
									if(i==0){
										displayImage(imageUrls.get(i), leftIv,msgOptions);
									}else if(i == 1){
										displayImage(imageUrls.get(i), middleIv,msgOptions);
									}else if(i == 2){
										displayImage(imageUrls.get(i), rightIv,msgOptions);
									}
								}
								break;
						}
					}
					holder.disShareLay.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									String titleName = null;
									String shraeContent = content;
									// Without a cached studio, the share falls back to the app
									// name, the slogan and the app logo.
									if (stuBean2 != null) {
										titleName = stuBean2.getName();
										shraeContent = content;
										String imageUrl = stuBean2.getLogoUrl();
										loginer.showDesktopStock(titleName, shraeContent, 1,disBean.getTid(),imageUrl, null,disBean.getRoomid());
									} else {
										titleName = mContext.getResources().getString(R.string.app_name);
										shraeContent = mContext.getResources().getString(R.string.slogan);
										loginer.showDesktopStock(titleName,shraeContent, 1, disBean.getTid(),R.drawable.app_logo, null ,disBean.getRoomid());
									}
								}
							});
				}
			}
			break;
			case 2:
					holder.disTrOrderLayout.setVisibility(View.VISIBLE);
					// The price and profit sub-layouts start hidden on every bind; only "in" and
					// "out" reveal them.
					holder.disTrOrderDlayout.setVisibility(View.GONE);
					holder.disTrOrderYklayout.setVisibility(View.GONE);
					// "in" shows the entry price with a leading colon; getInprice must be non-null
					// here because trim is called on it.
					if("in".equals(disBean.getType())){
							holder.disTrOrderDlayout.setVisibility(View.VISIBLE);
						    holder.disTrOrderTypeIv.setImageResource(R.drawable.stock_pool_short);
							holder.disTrOrderDcPriceTitle.setText(R.string.drPrice);
							holder.disTrOrderDcPrice.setText(":"+disBean.getInprice().trim());
					}
					if("out".equals(disBean.getType())){
							holder.disTrOrderYk2.setVisibility(View.GONE);
							holder.disTrOrderYk.setVisibility(View.GONE);
							holder.disTrOrderDlayout.setVisibility(View.VISIBLE);
							holder.disTrOrderYklayout.setVisibility(View.VISIBLE);
							holder.disTrOrderTypeIv.setImageResource(R.drawable.stock_pool_long);
							holder.disTrOrderDcPriceTitle.setText(R.string.dcPrice);
							holder.disTrOrderDcPrice.setText(disBean.getOutprice().trim());
							if(disBean.getPercent()!=null&&!"".equals(disBean.getPercent())){
								// The sign of the percent string picks the view: a value
								// containing "-", e.g. "-3.20%", goes to disTrOrderYk, and
								// anything else, such as "5.10%", goes to disTrOrderYk2.
								if(disBean.getPercent().indexOf("-")==-1){
									holder.disTrOrderYk2.setVisibility(View.VISIBLE);
									holder.disTrOrderYk2.setText(disBean.getPercent().trim());
								}else{
									holder.disTrOrderYk.setVisibility(View.VISIBLE);
									holder.disTrOrderYk.setText(disBean.getPercent().trim());
								}
							}
					}
					// "more" and "temp" only change the type icon.
					if("more".equals(disBean.getType())){
						holder.disTrOrderTypeIv.setImageResource(R.drawable.trading_order_long);
					}
					if("temp".equals(disBean.getType())){
						holder.disTrOrderTypeIv.setImageResource(R.drawable.trading_order_short);
					}
					holder.disTrOrderNameTv.setText(disBean.getTitle());
					if(disBean.getMemo()!=null){
						holder.disTrOrderContent.setText(disBean.getMemo());
					}
					final StudioBean stuBean2 = stuBean;
					holder.disTrOrderItemLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Entering a room needs the cached studio. It is stored through
							// setStudioBean, then an EnterRoomEvent is posted to EventBus with a
							// bundle naming item 2 and the room id.
							if (stuBean2 != null) {
								StudioCacheImp.instance().setStudioBean(stuBean2,mContext);
								Bundle bundle = new Bundle();
								bundle.putInt("enterWhitchItem", 2);
								bundle.putInt("studio_room_id", stuBean2.getId());
								EnterRoomEvent event = new EnterRoomEvent(stuBean2.getId());
								event.setBundle(bundle);
								EventBus.getDefault().post(event);
							} else {
								JinXinToast.showToast(mContext, "数据加载中...", 2500);
							}
						}
					});
					holder.disShareLay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String titleName = null;
							String content = null;
							if (stuBean2 != null) {
								// The shared title is masked to its first 3 characters plus "***".
								// substring throws if the title is null.
								titleName = disBean.getTitle().substring(0, Math.min(3, disBean.getTitle().length()))+"***";
								content = disBean.getMemo();
								String imageUrl = stuBean2.getLogoUrl();
								loginer.showDesktopStock(titleName, content, 2,disBean.getTid(), imageUrl, null,disBean.getRoomid());
							} else {
								// Without a cached studio, the share sends the full title and the
								// current user's id, with the app logo.
								titleName = disBean.getTitle();
								content = disBean.getMemo();
								loginer.showDesktop(titleName, content, disBean.getRoomid()+"",UserCacheImp.instance().getUserId()+"", R.drawable.app_logo, null);
							}
						}
					});
				break;
			case 3:
				holder.disWebViewLayout.setVisibility(View.VISIBLE);
				holder.disWebViewTitleTv.setText(disBean.getTitle());
				LectureBean.W wt = null;
				try {
					// Same rule as dtype 1: a null or unparsable memo shows the web section with
					// only its title.
					if(disBean.getMemo() != null)
						wt = HttpParseJsonUtil.getInstance().toWbBean(disBean.getMemo());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(wt != null){
					// The summary view is hidden for this dtype, but text is still written into it
					// when present.
					holder.disWebViewContentTv.setVisibility(View.GONE);
					final String content = wt.getC();
					final String pUrl = wt.getP();
					final String url = wt.getU();
					if(content != null && !"".equals(content)){
						holder.disWebViewContentTv.setText(wt.getC());
					}
					if(pUrl != null && !"".equals(pUrl)){
						displayImage(pUrl, holder.disWebPicIv,webImgOptions);
					}else{
						holder.disWebPicIv.setImageResource(R.drawable.article_url);
					}
					// Unlike dtype 1, this bundle carries the picture URL as the image and has no
					// time or sender.
					holder.disWebViewLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("browse_title", disBean.getTitle());
							bundle.putString("browse_url", url);
							bundle.putString("browse_content", content);
							bundle.putString("browse_imageUrl", pUrl);
							UICommon.INSTANCE.showActivity(mContext, BrowseActivity.class, bundle);
						}
					});
					holder.disShareLay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loginer.showDesktop(disBean.getTitle(), content, String.valueOf(disBean.getRoomid()),String.valueOf(disBean.getuId()), pUrl, url);
						}
					});
				}
				break;
		}
		// The logo and the studio name both post an EnterRoomDisEvent for the room; the studio
		// bean is the one captured at bind time and may be null.
		holder.disLogoIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EnterRoomDisEvent event = new EnterRoomDisEvent(disBean.getRoomid());
                event.setStudioBean(stuBean);
                EventBus.getDefault().post(event);
			}
		});
		holder.disStudioNameTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EnterRoomDisEvent event = new EnterRoomDisEvent(disBean.getRoomid());
				event.setStudioBean(stuBean);
                EventBus.getDefault().post(event);
			}
		});
		// A new formatter on each bind renders the send time, in milliseconds, as month-day
		// hour:minute in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		holder.disTimeTv.setText(sdf.format(new Date(disBean.getSendTime())));
		// This replaces the adapter listener registered on the trading-order section earlier in
		// the bind, so a tap there does nothing; the inner item layout keeps its own listener.
		holder.disTrOrderLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
		return convertView;
	}

	/**
	 * Receives taps on the sections the adapter registered itself on; neither matched case
	 * performs an action.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dis_viewpoint_layout:
			break;
		case R.id.dis_webview_layout:
			break;
		}
	}
	/**
	 * Reads the studio from DBManager on the calling thread and shows its logo with the head
	 * placeholder options.
	 */
	public void getStudioInfo(int studioId, ImageView imageView){
		StudioBean studioBean = DBManager.instance().getStudioInfo(mContext, studioId);
		displayImage(studioBean.getLogoUrl(), imageView, headOptions);
	}
	
	/**
	 * Delegates to Utils without options; the three-argument overload passes one of the option
	 * sets built in the constructor.
	 */
	public void displayImage(String uri, ImageView imageView){
		Utils.displayImage(uri, imageView);
	}
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options){
		Utils.displayImage(uri, imageView,options);
	}
	
	/**
	 * Handles the response to a user detail request for one sender. A user is cached only if a
	 * non-empty name was returned. The list is refreshed only when a user was cached.
	 */
	private class RequestListener<T> implements Response.Listener<T> , Response.ErrorListener{
		/**
		 * Sender id the request was made for; a successful response is cached under this id.
		 */
		private long userId;
		public RequestListener(long userId){
			this.userId = userId;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}

		@Override
		public void onResponse(T response) {
			try{ 
				// The response is cast to JSONObject, so this listener only works with
				// JsonObjectRequest.
				UserBean userBean = HttpParseJsonUtil.getInstance().toUserBean((JSONObject)response);
				if(userBean != null && userBean.getName() != null && !"".equals(userBean.getName())){
					UserCacheImp.instance().set(userId+"", userBean);
					notifyDataSetChanged();
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds the child views of one row. It is stored in the row's tag so that lookups happen only
	 * when a row is inflated.
	 */
	class ViewHolder{
		View disWebViewLayout;
		View disTrOrderLayout;
		View disViewPointLayout;
		TextView disViewPointLectureTv;
		SoundPlayBar disViewPointSoundBar;
		LinearLayout disViewPointImageLay;
		TextView disWebViewTitleTv;
		TextView disWebViewContentTv;
		ImageView disWebPicIv;
		TextView disStudioNameTv;
		TextView disTimeTv;
		RoundedImageView disLogoIv;
		ImageView disZanIv;
		View disShareLay;
		View disZanLay;
		TextView disTrOrderNameTv;
		ImageView disTrOrderTypeIv;
		TextView disPraiseTimes;
		TextView disFromWho;
		TextView disZanTv;
		View disTrOrderYklayout;
		TextView disTrOrderDcPrice;
		TextView disTrOrderYk;
		TextView disTrOrderYk2;
		TextView disTrOrderContent;
		TextView disTrOrderDcPriceTitle;
		View disTrOrderDlayout;
		View disTrOrderItemLayout;
	}
	/**
	 * Each image view carries the item's whole URL list in its tag and its slot number as its id,
	 * so one listener class can open the viewer at the right position.
	 */
	private ImageView createImageView(Context context, int id, ArrayList<String> imageUrls){
		ImageView iv = new ImageView(context);
		iv.setId(id);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setOnClickListener(new ImageOnClickListener());
		iv.setTag(imageUrls);
		return iv;
	}
	class ImageOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Ids 1, 2 and 3 become positions 0, 1 and 2; any other id leaves the position out of
			// the bundle.
			int flag = v.getId();
			@SuppressWarnings("unchecked")
			ArrayList<String> imageUrls = (ArrayList<String>) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("view_point_image_urls", imageUrls);
			if(flag == 1)
				bundle.putInt("view_point_image_position",0);
			else if(flag == 2)
				bundle.putInt("view_point_image_position",1);
			else if(flag == 3)
				bundle.putInt("view_point_image_position",2);
			UICommon.INSTANCE.showActivity(mContext, ViewPointImageActivity.class, bundle);
		}
	}
	
	/**
	 * Posts the praise with dtype, target id, current user id and room id in the URL. On success
	 * the item is marked praised and its count goes up by one (4 becomes 5) before the list
	 * refreshes; errors are ignored.
	 */
	private void handlePraise(int dType, int tId, int praise, 
			DiscoveryBean disBean, final int position){
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				UrlBuildUtil.addPraise(dType+"", tId+"", UserCacheImp.instance().getUserId()+"",disBean.getRoomid()+""), null,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// position is the one captured at bind time, so the update goes to
						// whichever item sits there when the response arrives.
						getItem(position).setIspraise("true");
						getItem(position).setPraise(getItem(position).getPraise()+1);
						notifyDataSetChanged();
					}
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		queue.add(request);
	}
	
	/**
	 * Runs GetUserInfoAsyncTask for one user; its callback refreshes the list whatever the result.
	 */
	private void getUserInfo(Long userId){
		GetUserInfoAsyncTask task = new GetUserInfoAsyncTask(mContext, userId);
		task.setCallback(new GetUserTaskCallback());
		task.execute();
	}
	
	class GetUserTaskCallback implements TaskCallback{
		@Override
		public void callback(Object result) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * AsyncTask form of the studio load. An exception in the database read is logged and becomes a
	 * null result, which skips the refresh. onPostExecute runs on the main thread, so it notifies
	 * directly and caches under the studio's own id.
	 */
	class GetRoomDetailTask extends AsyncTask<Integer, Void, StudioBean>{
		@Override
		protected StudioBean doInBackground(Integer... params) {
			StudioBean stuBean  = null;
			try {
				stuBean = DBManager.instance().getStudioInfo(mContext, params[0]);
			} catch (Exception e) {
				log("TestIn", e.toString());
			}
			return stuBean;
		}
		@Override
		protected void onPostExecute(StudioBean result) {
			super.onPostExecute(result);
			if(result != null){
				StudioCacheImp.instance().set(result.getId()+"", result);
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * Loads the studio on ThreadExecutorsUtil's thread and caches it under the room id. Only a
	 * studio that is found triggers a refresh, so a room missing from the database is looked up
	 * again on every bind.
	 */
	private void getRoomDetail(final int roomId){
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
			StudioBean stuBean  = DBManager.instance().getStudioInfo(mContext, roomId);
			log("TestIn", "getRoomDetail bean != null : "+(stuBean != null));
			if(stuBean != null){
				StudioCacheImp.instance().set(String.valueOf(roomId), stuBean);
				// The refresh is posted to the main thread, where adapter refreshes are expected.
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
			}
		});
	}
	/**
	 * Tag and message are joined with no separator and logged under the adapter's simple class
	 * name.
	 */
	public void log(String tag, String msg){
		Log.log(getClass().getSimpleName(), tag+msg);
	}
}
