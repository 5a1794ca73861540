/*
 * Renders a list of studio records as rows showing a logo, name, description, heat level and four
 * counters, plus a follow toggle. getView reuses rows through a ViewHolder kept in the view's tag,
 * then binds the item at the given position. The toggle's click handler checks for a logged-in,
 * non-visitor user and posts a follow or unfollow request to the Volley queue. When the server
 * answers with ret 0, the handler flips the item's isatten string, mirrors the change into the
 * local database through DBManager, and calls notifyDataSetChanged so getView redraws the button
 * from the new state.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.JinXinApplication;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AddDelAttenBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.ui.LoginActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开设的工作室adapter
 */
public class FinanceStudioListAdapter extends BaseListAdapter {
	/**
	 * Only the reference is stored, so getCount, getItem and every click callback read the
	 * caller's list, and changes the caller makes show up after the next notifyDataSetChanged.
	 */
	private List<StudioBean> lists; // 工作室列表集合
	private LayoutInflater inflater; // 布局填充器
	private RequestQueue queue;
    private MethodType type;
	private DisplayImageOptions options;
	private Context mContext;

	public FinanceStudioListAdapter(List<StudioBean> datas, Context context,MethodType type) {
		lists = datas; // 获取数据源
		mContext = context;
		inflater = LayoutInflater.from(context); // 获取布局填充器
		// One set of options serves every row: the same loading drawable is shown while loading,
		// for an empty URL and on failure, and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_preview_loading) //默认图片
				.showImageForEmptyUri(R.drawable.pic_preview_loading) // url爲空
				.showImageOnFail(R.drawable.pic_preview_loading)  // 加载图片出现问题
				.cacheInMemory(true)    // 缓存图片
				.cacheOnDisk(true)
				.build();
		// All adapters share one Volley queue built from the application context, and every follow
		// and unfollow request from their rows goes through it.
		queue = JinXinApplication.getRequestQueue(context);
        this.type = type;
	}

	/**
	 * The position itself is used as the id, so a given item's id changes if the list is
	 * reordered.
	 */
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Caches the child views of one inflated row so that recycled rows skip the findViewById
	 * lookups; the holder is stored as the row's tag.
	 */
	class ViewHolder {
		RelativeLayout layout;
		RoundedImageView logoView;
		TextView title;
		TextView describtion;
		ImageView addAtten;  // 添加关注
		ImageView numberIv;  // 订阅人数
		ImageView burningLevelIv;  // 热度等级
		TextView  burningLevelTv;
		TextView  numberTv;  // 人数
		TextView  onlineTv;  // 在线老师人数
		TextView  paperTv;   // 今日文章人数
		TextView  indexTv;   // 股指
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder built; otherwise the holder is read back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflating with a null parent means the layout params of the XML root are not applied
			// to the row.
			convertView = inflater.inflate(R.layout.finance_item_layout, null);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.open_sutdio_item_layout);

			holder.logoView = (RoundedImageView) convertView
					.findViewById(R.id.open_studio_item_head);
			holder.title = (TextView) convertView
					.findViewById(R.id.open_studio_item_title);
			holder.describtion = (TextView) convertView
					.findViewById(R.id.open_studio_item_desc);
			holder.addAtten = (ImageView) convertView.findViewById(R.id.open_studio_item_iv);
			holder.numberIv = (ImageView)convertView.findViewById(R.id.numberIv);
			holder.burningLevelIv = (ImageView)convertView.findViewById(R.id.burningLevelIv);
			holder.burningLevelTv = (TextView)convertView.findViewById(R.id.burningLevelTv);
			holder.numberTv = (TextView)convertView.findViewById(R.id.numberTv);
			holder.onlineTv = (TextView)convertView.findViewById(R.id.onlineTv);
			holder.paperTv = (TextView)convertView.findViewById(R.id.paperTv);
			holder.indexTv = (TextView)convertView.findViewById(R.id.indexTv);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // 添加图片
		holder.burningLevelIv.setBackgroundResource(0);
		Utils.displayImage(lists.get(position).getLogoUrl(), holder.logoView, options);
		holder.title.setText(lists.get(position).getName()); // 标题
		holder.describtion.setText(lists.get(position).getDescription()); // 描述内容
		// Follow state is a string, and only the exact value "true" counts as followed; null,
		// "false" or any other value takes the unfollowed branch. Each bind replaces the click
		// listener, so a recycled row does not keep its earlier item's handler.
		if("true".equals(lists.get(position).getIsatten())){
			holder.addAtten.setBackgroundResource(R.drawable.alreadyattention);
			holder.addAtten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a cached user who is not a visitor may change follow state; anyone else
					// gets a toast and is sent to LoginActivity.
					if(UserCacheImp.instance().getUserBean() != null && !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
						// User id and studio id are turned into strings by concatenating an empty
						// string and passed to UrlBuildUtil.delAtten; the POST has a null body,
						// and Volley delivers the reply on the main thread.
						queue.add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.delAtten(UserCacheImp.instance().getUserId()+"", lists.get(position).getId()+""), null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								AddDelAttenBean bean;
								try {
									bean = HttpParseJsonUtil.getInstance().toAddDelAttenBean(response);
									// A ret of 0 counts as success; a null bean or any other ret
									// shows the failure toast and leaves the item unchanged.
									if(bean != null && bean.getRet() == 0){
										lists.get(position).setIsatten("false");
										// The order matters: the item's flag is set first, so the
										// value stored here is read back from it; then the
										// followed-studio record is removed, so the database
										// matches what the redraw will show.
										DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", lists.get(position).getId()+"", lists.get(position).getIsatten());
										DBManager.instance().deleteAttStudio(mContext, lists.get(position).getId(), UserCacheImp.instance().getUserId());
										FinanceStudioListAdapter.this.notifyDataSetChanged();
									} else {
										JinXinToast.showToast(mContext, R.string.delAttFail, 2500);
									}
									// This runs after either outcome, so the list is also redrawn
									// when the server refused.
									FinanceStudioListAdapter.this.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Network and server errors from Volley end here, with the same
								// toast as a refused unfollow.
								JinXinToast.showToast(mContext, R.string.delAttFail, 2500);
								
							}
						}));
					} else {
						JinXinToast.showToast(mContext, R.string.login_first, 2500);
						UICommon.INSTANCE.showActivity(mContext, LoginActivity.class);
					}
				}
			});
		} else {
			holder.addAtten.setBackgroundResource(R.drawable.unattention);
			holder.addAtten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(UserCacheImp.instance().getUserBean() != null && !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
						// Same flow as the unfollow path, but the URL comes from
						// UrlBuildUtil.addAtten.
						queue.add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.addAtten(UserCacheImp.instance().getUserId()+"", lists.get(position).getId()+""), null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								AddDelAttenBean bean;
								try {
									bean = HttpParseJsonUtil.getInstance().toAddDelAttenBean(response);
									if(bean != null && bean.getRet() == 0){
										lists.get(position).setIsatten("true");
										DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", lists.get(position).getId()+"", lists.get(position).getIsatten());
										// The whole StudioBean is stored as a followed studio only
										// after its flag has been set to "true", so the stored
										// copy carries the followed state.
										DBManager.instance().insertAttStudio(mContext, lists.get(position));
										FinanceStudioListAdapter.this.notifyDataSetChanged();
									} else {
										JinXinToast.showToast(mContext, R.string.addAttFail, 2500);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								JinXinToast.showToast(mContext, R.string.addAttFail, 2500);
							}
						}));
					} else {
						JinXinToast.showToast(mContext, R.string.login_first, 2500);
						UICommon.INSTANCE.showActivity(mContext, LoginActivity.class);
					}
				}
			});
		}
		// The heat level arrives as text. For example, "2" parses to 2 and picks the lively icon
		// with the label 热闹. Integer.valueOf throws NumberFormatException for text that is not a
		// decimal integer.
		String level = lists.get(position).getHotLevel();
		if(level != null && !"".equals(level)){
			switch (Integer.valueOf(level)) {
			case 0:
				holder.burningLevelIv.setBackgroundResource(R.drawable.not_hot);
				holder.burningLevelTv.setText("冷淡");
				break;
			case 1:
				holder.burningLevelIv.setBackgroundResource(R.drawable.normal_hot);
				holder.burningLevelTv.setText("一般");
				break;
			case 2:
				holder.burningLevelIv.setBackgroundResource(R.drawable.lively);
				holder.burningLevelTv.setText("热闹");
				break;
			case 3:
				holder.burningLevelIv.setBackgroundResource(R.drawable.super_hot);
				holder.burningLevelTv.setText("超火");
				break;
			// Levels outside 0 to 3 match no case: the icon stays cleared by the reset above, and
			// the label keeps what this row last showed.
			default:
				break;
			}
		} else {
			// A null or empty level is displayed as level 1.
			holder.burningLevelIv.setBackgroundResource(R.drawable.normal_hot);
			holder.burningLevelTv.setText("一般");
		}
		// String.valueOf turns each counter into text; an int passed straight to setText would be
		// read as a string resource id.
		holder.numberTv.setText(String.valueOf(lists.get(position).getPeopleNum()));
		holder.onlineTv.setText(String.valueOf(lists.get(position).getTeacherNum()));
		holder.paperTv.setText(String.valueOf(lists.get(position).getArticleNum()));
		holder.indexTv.setText(String.valueOf(lists.get(position).getStockNum()));
		
		return convertView;
	}

}
