/*
 * Shows one VIP application passed in the intent, fills in the applicant's and inviter's names and
 * head image, and lets the reviewer pick a level and approve or reject. Name lookups are Volley
 * POSTs whose replies pass through RequestListener to mHandler, which writes the views on the main
 * thread. Approve and reject go through the inherited serviceHelper, and their outcome arrives in
 * imServiceHelperCallback. That callback may update the application flags and time, store a copy
 * through VIPApplyProvider, and close with result code 1. The level chosen in createDialog is kept
 * in auth and read when the approve request is built.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.VipApplyBuilder;
import com.prilavia.jinxin.provider.VIPApplyProvider;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVIPActivity extends GenericActivity implements View.OnClickListener{
	
	private RequestQueue queue;
	
	private RoundedImageView headView;
	private ImageButton backIv;
	private TextView applyName, applyMemo, remName, title, vipLevel, checkVipLevelTv;
	private EditText applyMemoEv;
	private VipApplyBean applyBean;
	private View checkVipApplyLevel;
	
	private Button neBtn, poBtn;
	
	/**
	 * Level sent on approval; 1 matches the "VIP1" label shown at start, and createDialog can
	 * change it to 0–5.
	 */
	private int auth = 1;
	
	private DisplayImageOptions headOptions;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.check_vip_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		headView = (RoundedImageView) findViewById(R.id.checkVipApplylogoIv);
		applyName = (TextView) findViewById(R.id.applyName);
		applyMemo = (TextView) findViewById(R.id.checkVipApplyMemo);
		applyMemoEv = (EditText) findViewById(R.id.checkVipApplyMemoEv);
		remName = (TextView) findViewById(R.id.checkVipApplyRemName);
		checkVipApplyLevel = findViewById(R.id.checkVipApplyLevel);
		checkVipLevelTv = (TextView) findViewById(R.id.checkVipLevelTv);
		title = (TextView) findViewById(R.id.main_title);
		backIv = (ImageButton) findViewById(R.id.backIv);
		backIv.setVisibility(View.VISIBLE);
		
		neBtn = (Button) findViewById(R.id.checkVipApplyNeBtn);
		poBtn = (Button) findViewById(R.id.checkVipApplyPoBtn);
		
		// The intent must carry a VipApplyBean under "vipApplyKey": applyBean is dereferenced at
		// once here and again in the handler and click paths.
		applyBean = (VipApplyBean) getIntent().getSerializableExtra("vipApplyKey");
		applyMemo.setText(applyBean.getApply_memo());
		checkVipLevelTv.setText("VIP1");
		
		checkVipApplyLevel.setOnClickListener(this);
		neBtn.setOnClickListener(this);
		poBtn.setOnClickListener(this);
		backIv.setOnClickListener(this);
		
		queue = Volley.newRequestQueue(CheckVIPActivity.this);
		
		// Each detail request has its own listener, which stamps its reply with the id it asked
		// for, so mHandler tells the two replies apart by the ids it compares.
		RequestListener<JSONObject> listener = new RequestListener<JSONObject>(applyBean.getUser_id());
		queue.add(new JsonObjectRequest(Request.Method.POST,  
				UrlBuildUtil.getUserDetail(applyBean.getUser_id()), null, listener, listener));
		
		if((applyBean.getInvite_id() != null && !"".equals(applyBean.getInvite_id())) || !"0".equals(applyBean.getInvite_id())) {
			// Integer.valueOf throws on a non-numeric invite id; the catch then skips the inviter
			// lookup and the referrer name stays unset.
			try {
				RequestListener<JSONObject> inviterListener = new RequestListener<JSONObject>(Integer.valueOf(applyBean.getInvite_id()));
				queue.add(new JsonObjectRequest(Request.Method.POST,  
						UrlBuildUtil.getUserDetail(Integer.valueOf(applyBean.getInvite_id())), null, inviterListener, inviterListener));
			} catch(Exception e) {
				
			}
		}
		
		// Built after the requests are queued; this works because replies reach mHandler as
		// main-thread messages, which can only run after initViews returns.
		headOptions= new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_online_loading) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head_online_loading) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head_online_loading) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build();
	}
	
	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		int ret = resultData.getMsgId();
		int apiId = resultData.getApiId();
		// For message id 12577, the applicant's detail is requested again through serviceHelper,
		// if an application is loaded.
		if(ret == 12577) {
			if(applyBean != null) {
				serviceHelper.getUserDetail(UrlBuildUtil.getUserDetail(applyBean.getUser_id()));
			}
		} else if(ret == 8449) {
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// For apiId 36, a reply with ret 0 stores the application with apply_flag "false" and
			// apply_flag_sorry "true"; the activity finishes whatever the reply holds.
			if(apiId == 36) {
				GenericBean gBean = (GenericBean) resultData.getData();
				if(gBean != null && gBean.getRet() == 0) {
					if(applyBean != null) {
						applyBean.setApply_flag("false");
						applyBean.setApply_flag_sorry("true");
						// Stamps the device's local time in yyyy-MM-dd HH:mm:ss form before the
						// bean is turned into ContentValues.
						SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						applyBean.setOp_date(formate.format(new Date()));
						log("TestIn", "审核时间 : " + applyBean.getOp_date());
						VipApplyBuilder vipApplyBuilder = new VipApplyBuilder();
						ContentValues values = vipApplyBuilder.deconstruct(applyBean);
						getContentResolver().insert(VIPApplyProvider.CONTENT_URI, values);
					}
					JinXinToast.showToast(CheckVIPActivity.this, gBean.getMsg(), 2500);
				} else if(gBean != null) {
					JinXinToast.showToast(CheckVIPActivity.this, gBean.getMsg(), 2500);
				} else {
					JinXinToast.showToast(CheckVIPActivity.this, "请求失败", 2500);
				}
				// The extras are added to the launching intent, so the caller gets its own extras
				// back plus "change" = true.
				Bundle bundle = new Bundle();
				bundle.putBoolean("change", true);
				Intent intent = getIntent();
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
				
			} else if(apiId == 35) {
				GenericBean gBean = (GenericBean) resultData.getData();
				if(gBean != null && gBean.getRet() == 0) {
					if(applyBean != null) {
						applyBean.setApply_flag("true");
						SimpleDateFormat formate = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						applyBean.setOp_date(formate.format(new Date()));
						VipApplyBuilder vipApplyBuilder = new VipApplyBuilder();
						ContentValues values = vipApplyBuilder
								.deconstruct(applyBean);
						getContentResolver().insert(
								VIPApplyProvider.CONTENT_URI, values);
					}
					JinXinToast.showToast(CheckVIPActivity.this, gBean.getMsg(), 2500);
				} else if(gBean != null) {
					JinXinToast.showToast(CheckVIPActivity.this, gBean.getMsg(), 2500);
				}
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("change", true);
				Intent intent = getIntent();
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		} else if(ret == 8450) {
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			JinXinToast.showToast(CheckVIPActivity.this, "请求失败,请检查此人是否已经通过审核。", 2500);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.checkVipApplyLevel:
			createDialog(checkVipLevelTv);
			break;
		case R.id.checkVipApplyNeBtn:
			loadingDialog = SpotsDialog.show(CheckVIPActivity.this, true, null);
			serviceHelper.refuseVip(UrlBuildUtil.refuseVip(), UrlBuildUtil.refuseVip(applyBean.getId(), UserCacheImp.instance().getUserId()));
			break;
		case R.id.checkVipApplyPoBtn:
			// A null or "0" invite id is sent as "0"; any other value, the empty string included,
			// is sent as it stands.
			String inviteId = "0";
			if(applyBean.getInvite_id() != null &&
					!"0".equals(applyBean.getInvite_id())) {
				inviteId = applyBean.getInvite_id();
			}
			serviceHelper.examineVip(UrlBuildUtil.examineVip(), UrlBuildUtil.examineVip(applyBean.getId(),
					applyBean.getUser_id(), StudioCacheImp.instance().getRoomId(),
					inviteId, auth, UserCacheImp.instance().getUserId(),
					applyMemoEv.getText().toString(), "2", UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
			loadingDialog = SpotsDialog.show(CheckVIPActivity.this, true, null);
			break;
		case R.id.backIv:
			finish();
			break;
		}
	}
	
	/**
	 * Serves as both success and error listener for one user-detail request and remembers which
	 * user id that request asked for.
	 */
	private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {
		
		private long userId;
		
		public RequestListener(long userId) {
			this.userId = userId;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			
		}

		@Override
		public void onResponse(T response) {
			// The reply is cast to JSONObject, so this listener only suits JsonObjectRequest; a
			// reply with no nickname is dropped.
			try {
				ContactsBean contactsBean = HttpParseJsonUtil.getInstance()
						.toContactsBean((JSONObject) response);
				if(contactsBean != null && contactsBean.getNickName()!= null && !"".equals(contactsBean.getNickName())) {
					Message msg = mHandler.obtainMessage();
					contactsBean.setUserId(userId);
					msg.obj = contactsBean;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ContactsBean contactsBean = (ContactsBean) msg.obj;
			// The applicant check runs first, so if the applicant and inviter ids were equal, the
			// reply would fill the applicant views. Example: applicant 1001, inviter 2002, a reply
			// stamped 2002 fails the first test and sets remName.
			if (contactsBean.userId == applyBean.getUser_id()) {
				applyName.setText(contactsBean.getNickName());
				ImageLoader.getInstance().displayImage(contactsBean.getHeadImg(), headView, headOptions);
			} else if(contactsBean.userId == Integer.valueOf(applyBean.getInvite_id())) {
				remName.setText(contactsBean.getNickName());
			}
		};
	};
	
	/**
	 * Each choice index maps to auth and the label text: index 0 gives auth 0 shown as "无", and
	 * index 3 gives auth 3 shown as "VIP3".
	 */
	private void createDialog(final TextView view) {
		String[] permissionArray = getResources().getStringArray(R.array.permission);
		new AlertDialog.Builder(CheckVIPActivity.this).setTitle(R.string.chosePermission)
		.setSingleChoiceItems(permissionArray, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 无
							auth = 0;
							view.setText("无");
							break;
						case 1:// VIP1
							auth = 1;
							view.setText("VIP1");
							break;
						case 2: // VIP2
							auth = 2;
							view.setText("VIP2");
							break;
						case 3:// VIP3
							auth = 3;
							view.setText("VIP3");
							break;
						case 4:// VIP4
							auth = 4;
							view.setText("VIP4");
							break;
						case 5:// VIP5
							auth = 5;
							view.setText("VIP5");
							break;
						// An index above 5 leaves auth and the label unchanged, but the dialog
						// still closes.
						default:
							break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}
}
