/*
 * Settings screen on the hall_my layout, with a user header (avatar, name and login prompt) above
 * rows that open other screens, run an update check or show the exit dialog. onCreateView binds
 * the views, fills the header from the cached user and registers this fragment as the click
 * listener. The update row shows a loading dialog and asks the bound service helper to check the
 * installed version. imServiceHelperCallback closes that dialog and hands a successful UpdateBean
 * to updateOrNot, which starts a download, asks through a dialog or shows a toast. Avatars load
 * through the inherited displayImage, and the onEventMainThread methods keep the header in step
 * with login, profile and avatar changes.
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
import com.prilavia.jinxin.event.CreateActivityEvent;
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
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;
import com.prilavia.jinxin.widget.ExitDialog;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class SettingFragment2 extends GenericFragment implements View.OnClickListener{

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
	 * Latest update-check spinner, kept so the service callback can dismiss it; it stays null
	 * until a check has run.
	 */
	protected SpotsDialog loadingDialog;
    public static SettingFragment2 newInstance() {
    	SettingFragment2 settingFragment = new SettingFragment2();
        return settingFragment;
    }

   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contentView = inflater.inflate(R.layout.hall_my, container, false);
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
        // Runs after the header views are bound, because it writes to them when a user is cached.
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
			// Nothing happens unless the helper exists and is bound; in that case no spinner is
			// shown. The installed version code goes out as decimal text, so 10 becomes "10".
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
		// The base class handles the result first; this fragment then reacts only to the ids
		// below.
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
				// Update-check reply: the spinner is dismissed whatever the outcome, and the
				// version comparison runs only when ret is 0.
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
			// Dismisses the spinner without reading the payload, so it cannot be left showing when
			// this message arrives.
			case 8450:
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				break;
			}
		}
	}
	 
	/**
	 * Example: a server code "15" against installed 14 with mustUpdate "0" opens the download
	 * screen directly; any other non-null flag shows the confirm dialog first. A null flag, or an
	 * equal or lower server code, gives the toast. A non-numeric or null code throws
	 * NumberFormatException, which is caught and printed, so no message appears.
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
	 * The dialog is not cancelable by back or an outside touch, so the user must choose: confirm
	 * starts the download and then dismisses, cancel only dismisses.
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
	 * Passes the download URL and the mustUpdate flag to the download screen as bundle strings
	 * "updateUrl" and "must_update".
	 */
	private void startDownLoad(UpdateBean bean) {
    	  Bundle bundle = new Bundle();
    	  bundle.putString("updateUrl", bean.getDownloadUrl());
    	  bundle.putString("must_update", bean.getMustUpdate());
    	  UICommon.INSTANCE.showActivity(getActivity(), DownLoadDialogActivity.class,bundle);
	}
	
	/**
	 * Switches the header to the signed-in look only when UserCacheImp returns a user; otherwise
	 * the inflated layout is left unchanged.
	 */
	public void loginEvent(){
		UserBean userBean = UserCacheImp.instance().getUserBean();
	  	if(userBean!=null){
	  		discTv.setVisibility(View.GONE);
	  		login.setVisibility(View.GONE);
	  		userName.setText(userBean.getName());
	  		displayImage(userBean.getFace_url(), headView);
	  	}
	}

	/**
	 * Shows the description and login button again and sets the default head drawable directly
	 * instead of loading an image.
	 */
	public void onEventMainThread(LogoutEvent event){
		discTv.setVisibility(View.VISIBLE);
		login.setVisibility(View.VISIBLE);
		userName.setText(R.string.hall_b_unlogin);
		headView.setImageResource(R.drawable.unloginhead);
	}

	/**
	 * Updates only the displayed name; the avatar changes through UpdateHeadEvent.
	 */
	public void onEventMainThread(UpdateUserInfoEvent event){
	  	UserBean userBean = UserCacheImp.instance().getUserBean();
	  	if(userBean!=null){
	  		userName.setText(userBean.getName());
	  	}
	}
	
	/**
	 * Visitor state: the description is hidden and the cached name is shown, while the login
	 * button stays visible.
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
	 * Reloads the avatar from the cached user's current face URL.
	 */
	public void onEventMainThread(UpdateHeadEvent event){
		displayImage(UserCacheImp.instance().getUserBean().getFace_url(), headView);
	}

	/**
	 * The empty body means a CreateActivityEvent changes nothing in this fragment.
	 */
	@Override
	public void onEventMainThread(CreateActivityEvent event) {
	}
}
