/*
 * Binds StudioBean rows through the generic BaseListAdapter2, which supplies the data, getItem,
 * mContext and displayImage; this class only builds and fills each row. Each bind captures the
 * row's bean in a final local, so the click callbacks act on that object rather than on a position
 * looked up later. Follow and unfollow requests go to the request queue of the hosting
 * BaseActivity. When the server answers with ret 0, the bean's isatten flag is flipped,
 * DBManager's records are updated, and the list is redrawn.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AddDelAttenBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.ui.BaseActivity;
import com.prilavia.jinxin.ui.LoginActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开设的工作室adapter
 */
public class FinanceStudioListAdapter2 extends BaseListAdapter2<StudioBean> {
	
	/**
	 * The Activity goes to the superclass and is later cast to BaseActivity to get its request
	 * queue, so the hosting activity must be a BaseActivity, or a click throws ClassCastException.
	 */
	public FinanceStudioListAdapter2(Activity context, List<StudioBean> array) {
		super(context, array);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when convertView is null; its ViewHolder is stored as the
		// tag, so later binds only read it back.
		if (convertView == null) {
			holder = new ViewHolder();

			// The inflater comes from the Activity; with a null parent, the XML root's layout
			// params are not applied.
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_finance, null);


			holder.logoView = (RoundedImageView) convertView
					.findViewById(R.id.item_finance_headImageView);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_finance_name);
			holder.describtion = (TextView) convertView
					.findViewById(R.id.item_finance_desc);
			holder.addAtten = (ImageView) convertView.findViewById(R.id.item_finance_add);
			holder.numberIv = (ImageView)convertView.findViewById(R.id.item_finance_numberImage2);
			holder.burningLevelIv = (ImageView)convertView.findViewById(R.id.item_finance_numberImage1);
			holder.burningLevelTv = (TextView)convertView.findViewById(R.id.item_finance_numberTextView1);
			holder.numberTv = (TextView)convertView.findViewById(R.id.item_finance_numberTextView2);
			holder.onlineTv = (TextView)convertView.findViewById(R.id.item_finance_numberTextView3);
			holder.paperTv = (TextView)convertView.findViewById(R.id.item_finance_numberTextView4);
			holder.indexTv = (TextView)convertView.findViewById(R.id.item_finance_numberTextView5);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Held as final so the click listeners and their network callbacks keep this exact bean,
		// even after the row is recycled for another position.
		final StudioBean bean = getItem(position);
        // 添加图片
		displayImage(bean.getLogoUrl(), holder.logoView);
		holder.title.setText(bean.getName()); // 标题
		holder.describtion.setText(bean.getDescription()); // 描述内容
		// Only the exact string "true" marks a studio as followed; any other value, including
		// null, shows the plain add button. The listener is replaced on every bind.
		if("true".equals(bean.getIsatten())){
			holder.addAtten.setBackgroundResource(R.drawable.guanzhu_chick);//绿色按钮，没有加号，
			holder.addAtten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a cached, non-visitor user may unfollow; otherwise a toast is shown and
					// LoginActivity is opened.
					if(UserCacheImp.instance().getUserBean() != null && !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
						((BaseActivity)mContext).getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.delAtten(UserCacheImp.instance().getUserId()+"", bean.getId()+""), null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								AddDelAttenBean addDelAttenBean;
								try {
									addDelAttenBean = HttpParseJsonUtil.getInstance().toAddDelAttenBean(response);
									// A ret of 0 counts as success: the bean is set to "false",
									// the stored flag is updated from it, and the followed-studio
									// record is deleted before the redraw.
									if(addDelAttenBean != null && addDelAttenBean.getRet() == 0){
										bean.setIsatten("false");
										DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", bean.getId()+"", bean.getIsatten());
										DBManager.instance().deleteAttStudio(mContext, bean.getId(), UserCacheImp.instance().getUserId());
										FinanceStudioListAdapter2.this.notifyDataSetChanged();
									} else {
										JinXinToast.showToast(mContext, R.string.delAttFail, 2500);
									}
									// This runs after both success and refusal, so the list is
									// redrawn either way.
									FinanceStudioListAdapter2.this.notifyDataSetChanged();
								} catch (JSONException e) {
									// A parse failure is only logged; the bean and the row stay as
									// they were.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Volley network or server errors show the same toast as a refused
								// unfollow.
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
			holder.addAtten.setBackgroundResource(R.drawable.guanzhu_normal);//画加号白色背景按钮
			holder.addAtten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Follow mirrors unfollow: the same login check, then a POST built by
					// UrlBuildUtil.addAtten.
					if(UserCacheImp.instance().getUserBean() != null && !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
						((BaseActivity)mContext).getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.addAtten(UserCacheImp.instance().getUserId()+"", bean.getId()+""), null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								AddDelAttenBean addDelAttenBean;
								try {
									addDelAttenBean = HttpParseJsonUtil.getInstance().toAddDelAttenBean(response);
									// On success, the bean is marked "true" before it is inserted,
									// so the stored record carries the followed flag.
									if(addDelAttenBean != null && addDelAttenBean.getRet() == 0){
										bean.setIsatten("true");
										DBManager.instance().updateIsAtten(mContext, UserCacheImp.instance().getUserId()+"", bean.getId()+"", bean.getIsatten());
										DBManager.instance().insertAttStudio(mContext, bean);
										FinanceStudioListAdapter2.this.notifyDataSetChanged();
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
		// The heat level is text. For example, "3" parses to 3 and picks the chaohuo icon with the
		// label 超火. Integer.valueOf throws NumberFormatException for text that is not a decimal
		// integer.
		String level = bean.getHotLevel();
		if(level != null && !"".equals(level)){
			switch (Integer.valueOf(level)) {
			case 0:
				holder.burningLevelIv.setBackgroundResource(R.drawable.hot_level_lengdan);
				holder.burningLevelTv.setText("冷淡");
				break;
			case 1:
				holder.burningLevelIv.setBackgroundResource(R.drawable.hot_level_yiban);
				holder.burningLevelTv.setText("一般");
				break;
			case 2:
				holder.burningLevelIv.setBackgroundResource(R.drawable.hot_level_renao);
				holder.burningLevelTv.setText("热闹");
				break;
			case 3:
				holder.burningLevelIv.setBackgroundResource(R.drawable.hot_level_chaohuo);
				holder.burningLevelTv.setText("超火");
				break;
			// Levels outside 0 to 3 match no case, and no reset runs before the switch, so the
			// icon and label keep whatever this row last showed.
			default:
				break;
			}
		} else {
			// A null or empty level is displayed as level 1.
			holder.burningLevelIv.setBackgroundResource(R.drawable.hot_level_yiban);
			holder.burningLevelTv.setText("一般");
		}
		// String.valueOf hands setText text; an int passed directly would be taken as a string
		// resource id.
		holder.numberTv.setText(String.valueOf(bean.getPeopleNum()));
		holder.onlineTv.setText(String.valueOf(bean.getTeacherNum()));
		holder.paperTv.setText(String.valueOf(bean.getArticleNum()));
		holder.indexTv.setText(String.valueOf(bean.getStockNum()));
		
		return convertView;
	}
	/**
	 * Caches one row's looked-up child views; the holder lives in the row's tag.
	 */
	class ViewHolder {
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
}
