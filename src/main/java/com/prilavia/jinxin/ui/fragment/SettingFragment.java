/*
 * Settings screen that shows the user's header (avatar, name and login prompt) above rows that
 * open other screens, start an update check or show the exit dialog. onCreateView binds the views,
 * builds the avatar image options, fills the header from the cached user and makes this fragment
 * the click listener for the rows and the header. A tap on the update row shows a loading dialog
 * and asks the service helper to check the installed version. imServiceHelperCallback then closes
 * that dialog and passes a successful UpdateBean to updateOrNot, which starts a download, asks
 * through a dialog or shows a toast. The onEventMainThread methods redraw the header from
 * UserCacheImp when the login state, profile or avatar changes.
 */
package com.prilavia.jinxin.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UpdateBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.event.UpdateHeadEvent;
import com.prilavia.jinxin.event.UpdateUserInfoEvent;
import com.prilavia.jinxin.event.VisitorEvent;
import com.prilavia.jinxin.ui.AboutActivity;
import com.prilavia.jinxin.ui.DownLoadDialogActivity;
import com.prilavia.jinxin.ui.HistoryStudioActivity;
import com.prilavia.jinxin.ui.LoginActivity;
import com.prilavia.jinxin.ui.MsgNotifyAcitivity;
import com.prilavia.jinxin.ui.UserInfoActivity;
import com.prilavia.jinxin.util.AndroidVersionUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;
import com.prilavia.jinxin.widget.ExitDialog;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SettingFragment extends GenericFragment implements View.OnClickListener{

	private RelativeLayout history;
	private RelativeLayout msgNotify;
	private RelativeLayout clearMem;
	private RelativeLayout checkUpdate;
	private RelativeLayout suggest;
	private RelativeLayout about;
	private RelativeLayout quit;
	private RoundedImageView headView;
	private TextView userName;
	private TextView discTv;
	private Button login;
	private RelativeLayout headLay;
	/**
	 * Keeps the latest update-check spinner so that imServiceHelperCallback can dismiss it; it
	 * stays null until the first check.
	 */
	protected SpotsDialog loadingDialog;
	/**
	 * Uses the signed-out head drawable while loading, for a null or empty URL and on failure, so
	 * an avatar load falls back to that image.
	 */
	private DisplayImageOptions headOptions;
	
    public static SettingFragment newInstance() {
    	SettingFragment settingFragment = new SettingFragment();
        return settingFragment;
    }

   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contentView = inflater.inflate(R.layout.setting_frag_layout, container, false);
        history = (RelativeLayout)contentView.findViewById(R.id.setting_history);
        msgNotify = (RelativeLayout)contentView.findViewById(R.id.setting_msg_notify);
        clearMem = (RelativeLayout)contentView.findViewById(R.id.setting_clear_mem);
        checkUpdate = (RelativeLayout)contentView.findViewById(R.id.setting_check_update);
        suggest = (RelativeLayout)contentView.findViewById(R.id.setting_suggestion);
        about = (RelativeLayout)contentView.findViewById(R.id.setting_about);
        quit = (RelativeLayout)contentView.findViewById(R.id.setting_quit);
        headView = (RoundedImageView) contentView.findViewById(R.id.setting_user_head);
        userName = (TextView)contentView.findViewById(R.id.setting_userName);
        discTv = (TextView)contentView.findViewById(R.id.setting_discribe);
        login = (Button) contentView.findViewById(R.id.setting_login);
        headLay = (RelativeLayout) contentView.findViewById(R.id.setting_headLay);
        // This has to be built before loginEvent below, which passes these options when it loads
        // the cached user's avatar.
        headOptions = new DisplayImageOptions.Builder()  
    	.showImageOnLoading(R.drawable.unloginhead) 
    	.showImageForEmptyUri(R.drawable.unloginhead) 
		.showImageOnFail(R.drawable.unloginhead) 
    	.cacheInMemory(true)
    	.cacheOnDisk(true)
		.build();
        loginEvent();
        headLay.setOnClickListener(this);
        history.setOnClickListener(this);
        msgNotify.setOnClickListener(this);
        clearMem.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        suggest.setOnClickListener(this);
        about.setOnClickListener(this);
        headView.setOnClickListener(this);
        login.setOnClickListener(this);
        quit.setOnClickListener(this);
        return contentView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_headLay:
			UICommon.INSTANCE.showActivity(getActivity(), UserInfoActivity.class);
			break;
		case R.id.setting_login:
			UICommon.INSTANCE.showActivity(getActivity(), LoginActivity.class);
			break;
		case R.id.setting_history:
			UICommon.INSTANCE.showActivity(getActivity(), HistoryStudioActivity.class); 
			break;
		case R.id.setting_msg_notify:
			UICommon.INSTANCE.showActivity(getActivity(), MsgNotifyAcitivity.class);
			break;
		case R.id.setting_check_update:
			// The check runs only while the service helper exists and is bound; otherwise the tap
			// is ignored and no spinner appears. The installed version code is sent as decimal
			// text, so 10 becomes "10".
			if(serviceHelper!=null && serviceHelper.isServiceBond()){
		     	 loadingDialog = SpotsDialog.show(getActivity(), true, null);
		     	 serviceHelper.checkUpdate(UrlBuildUtil.checkUpdate(
		     			 new StringBuilder(String.valueOf(AndroidVersionUtil.getVersionCode(getActivity()))).toString()));
			}
			break;
		case R.id.setting_about:
			UICommon.INSTANCE.showActivity(getActivity(), AboutActivity.class);
			break;
		case R.id.setting_quit:
			ExitDialog.show(getActivity());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void imServiceHelperCallback(ResultData data) {
		// Base handling runs first; this override only acts on the message and api ids below.
		super.imServiceHelperCallback(data);
		if(data!=null){
			final int msgId = data.getMsgId();
			int apiId = data.getApiId();
			// message and api codes delivered by the service helper
			switch (msgId) {
			case 12577:
				break;
			case 8449:
				switch(apiId){
				// Update-check reply: the spinner is closed whatever the result, and only a reply
				// with ret 0 goes on to the version comparison. Any other ret ends silently.
				case 17:
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
					final UpdateBean  bean = (UpdateBean) data.getData();
					if(bean.getRet()==0){
						updateOrNot(bean);
					}
					break;
				}
				break;
			// Closes the spinner without reading the payload, so it does not stay up when this
			// message arrives instead of the update reply.
			case 8450:
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				break;
			}
		}
	}
	 
	/**
	 * Example: server "12" against installed 10 with mustUpdate "0" starts the download at once,
	 * while "1" asks first. A null mustUpdate, or a server code not above the installed one, shows
	 * the toast. A null or non-numeric code throws NumberFormatException, which is caught and
	 * logged, so nothing is shown.
	 */
	private void updateOrNot(UpdateBean bean) {
		try {
			if(bean.getMustUpdate()!=null && Integer.valueOf(bean.getVersionCode())>AndroidVersionUtil.getVersionCode(getActivity())){
				if("0".equals(bean.getMustUpdate())){
					startDownLoad(bean);
				}else{
					createUpdateDialog(bean);
				}
			}else{
				JinXinToast.showToast(getActivity(), getResources().getString(R.string.no_need_update),2500);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back and outside touches cannot close the dialog, so the user must choose: the positive
	 * button starts the download and the negative one only dismisses.
	 */
	private void createUpdateDialog(final UpdateBean bean) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("系统更新消息");
		builder.setMessage(bean.getUpdateLog());
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startDownLoad(bean);
						dialog.dismiss();
					}
				}).setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Hands the download URL and the mustUpdate flag to the download screen under the keys
	 * "updateUrl" and "must_update".
	 */
	private void startDownLoad(UpdateBean bean) {
    	  Bundle bundle = new Bundle();
    	  bundle.putString("updateUrl", bean.getDownloadUrl());
    	  bundle.putString("must_update", bean.getMustUpdate());
    	  UICommon.INSTANCE.showActivity(getActivity(), DownLoadDialogActivity.class,bundle);
	}
	
	/**
	 * Acts only when a user is cached. It hides the description and login button, shows the name
	 * and loads the avatar; with no user the inflated signed-out layout stays as it is.
	 */
	public void loginEvent(){
		UserBean userBean = UserCacheImp.instance().getUserBean();
	  	if(userBean!=null){
	  		discTv.setVisibility(View.GONE);
	  		login.setVisibility(View.GONE);
	  		userName.setText(userBean.getName());
	  		Utils.displayImage(userBean.getFace_url(), headView, headOptions);
	  	}
	}

	/**
	 * Restores the signed-out header; the null URL makes the image options show the default head
	 * drawable.
	 */
	public void onEventMainThread(LogoutEvent event){
		discTv.setVisibility(View.VISIBLE);
		login.setVisibility(View.VISIBLE);
		userName.setText(R.string.hall_b_unlogin);
		Utils.displayImage(null, headView, headOptions);
	}

	/**
	 * Refreshes only the name; the avatar is handled by UpdateHeadEvent.
	 */
	public void onEventMainThread(UpdateUserInfoEvent event){
	  	UserBean userBean = UserCacheImp.instance().getUserBean();
	  	if(userBean!=null){
	  		userName.setText(userBean.getName());
	  	}
	}
	
	/**
	 * Visitor state: the description is hidden and the name is shown, but unlike a signed-in user
	 * the login button stays visible.
	 */
	public void onEventMainThread(VisitorEvent event){
	  	UserBean userBean = UserCacheImp.instance().getUserBean();
	  	if(userBean!=null){
	  		discTv.setVisibility(View.GONE);
	  		login.setVisibility(View.VISIBLE);
	  		userName.setText(userBean.getName());
	  	}
	}
	
	/**
	 * Reloads the avatar from the cached user's face URL with the same fallback options.
	 */
	public void onEventMainThread(UpdateHeadEvent event){
		Utils.displayImage(UserCacheImp.instance().getUserBean().getFace_url(), headView, headOptions);
	}
}
