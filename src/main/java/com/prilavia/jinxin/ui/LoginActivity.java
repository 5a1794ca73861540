/*
 * Login screen that accepts an account and password, or a wxLogin or qqLogin button, and routes
 * the outcome. Typed credentials go to serviceHelper.login through UrlBuildUtil, while the
 * third-party buttons hand the same serviceHelper and loading dialog to Loginer. Replies arrive in
 * imServiceHelperCallback, which closes the dialog, stores the user in UserCacheImp, turns on push
 * and sends the saved client id. It then calls loginSuccess, which opens HallActivity and posts a
 * LoginEvent. Back sends the app to the home screen instead of closing this screen.
 */
package com.prilavia.jinxin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SaveThreadInfoBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LoginEvent;
import com.prilavia.jinxin.event.ThirdLoginInfoEvent;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.util.Base64JS;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.share.Loginer;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LoginActivity extends GenericActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private TextView title;
	private ImageButton backBtn;
	private TextView submit;
	private EditText accountEt;
	private EditText passwordEt;
	private Button loginBtn;
	private TextView signupTv;
	private TextView thirdLogin;
	private TextView getPassTv;
	private ImageButton wxLoginBtn;
	private ImageButton qqLoginBtn;
	/**
	 * Created in initViews with UMType.LOGIN and used for the wx, qq and thirdBtn logins.
	 */
	private Loginer loginer;
	/**
	 * Replaced on every login attempt; imServiceHelperCallback dismisses whichever one is current.
	 */
	private SpotsDialog loadingDialog;

	@Override
	protected int getContentViewResId() {
		return R.layout.login_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		backBtn = (ImageButton) findViewById(R.id.backIv);
		title = (TextView) findViewById(R.id.main_title);
		submit = (TextView) findViewById(R.id.mainRightTv);

		title.setText(getResources().getString(R.string.login));

		submit.setText("确定");
		submit.setVisibility(View.VISIBLE);

		accountEt = (EditText) findViewById(R.id.accountEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);

		accountEt.setOnFocusChangeListener(this);
		passwordEt.setOnFocusChangeListener(this);

		loginBtn = (Button) findViewById(R.id.loginBtn);
		signupTv = (TextView) findViewById(R.id.signUpTv);
		getPassTv = (TextView) findViewById(R.id.getPassTv);
		thirdLogin = (TextView) findViewById(R.id.thirdBtn);
		wxLoginBtn = (ImageButton) findViewById(R.id.wxLoginBtn);
		qqLoginBtn = (ImageButton) findViewById(R.id.qqLoginBtn);

		wxLoginBtn.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
		loginer = new Loginer(this,UMType.LOGIN);

		backBtn.setVisibility(View.VISIBLE);
		
		thirdLogin.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		signupTv.setOnClickListener(this);
		getPassTv.setOnClickListener(this);

		backBtn.setOnClickListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.accountEt:
			if (hasFocus) {
				// The hint is cleared while the field has focus and restored when focus leaves.
				accountEt.setHint("");
			} else {
				accountEt.setHint(R.string.phoneEmail);
			}
			break;
		case R.id.passwordEt:
			if (hasFocus) {
				passwordEt.setHint("");
			} else {
				passwordEt.setHint(R.string.pleaseInputPass);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			onBackPressed();
			break;
		case R.id.mainRightTv:
			String account = accountEt.getText().toString();
			// An empty field stops here with a toast and focus moved to that field, and no request
			// is sent.
			if (TextUtils.isEmpty(account)) {
				accountEt.requestFocus();
				Toast.makeText(this, "账号不得为空", Toast.LENGTH_SHORT).show();
				break;
			}
			String password = passwordEt.getText().toString();
			if (TextUtils.isEmpty(password)) {
				passwordEt.requestFocus();
				Toast.makeText(this, "密码不得为空", Toast.LENGTH_SHORT).show();
				break;
			}

			// If the service is not bound, the tap shows no dialog and sends nothing.
			if (serviceHelper != null && serviceHelper.isServiceBond()) {
				loadingDialog = SpotsDialog.show(this, true, null);
				serviceHelper.login(
						UrlBuildUtil.login(account, password), null);
			}
			break;
		case R.id.wxLoginBtn:
			// The dialog is also passed to Loginer, and imServiceHelperCallback closes it when the
			// reply comes.
			loadingDialog = SpotsDialog.show(this, true, null);
			loginer.wxLogin(serviceHelper,loadingDialog);
			break;
		case R.id.qqLoginBtn:
			loadingDialog = SpotsDialog.show(this, true, null);
			loginer.qqLogin(serviceHelper,loadingDialog);
			break;
		case R.id.thirdBtn:
			loginer.doOauthVerify(SHARE_MEDIA.QQ);
			break;
		case R.id.signUpTv:
			UICommon.INSTANCE.showActivity(this, CellphoneActivity.class);
			break;
		case R.id.getPassTv:
			UICommon.INSTANCE.showActivity(this, FindPassActivity.class);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Starts the home launcher in a new task, which moves the app to the background;
		// super.onBackPressed is never called, so this screen stays on its stack.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void clearData() {
		try {
			Runtime process = Runtime.getRuntime();
			process.exec("pm clear " + getApplicationContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void imServiceHelperCallback(ResultData data) {
		super.imServiceHelperCallback(data);
		// Every reply closes the loading dialog first; only msgId 8449 is then acted on, by apiId,
		// and a null reply shows a failure toast.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (data != null) {
			int msgId = data.getMsgId();
			int apiId = data.getApiId();

			switch (msgId) {
			case 12577:
				break;
			case 8449:
				switch (apiId) {
				case 7:
					break;
				case 6:
					// apiId 6 carries a UserBean: ret 0 is success, ret 102006 opens
					// UserInfoActivity, and anything else shows a failure toast.
					UserBean userBean = ((UserBean) data.getData());
					if (userBean != null && userBean.getRet() == 0) {
						Utils.getNotificationManager(this).cancelAll();
						UserCacheImp.instance().setUserBean(userBean);
						PushManager.getInstance().turnOnPush(this);
						JinXinToast.showToast(this, "登录成功", 2500);
						try{
							// A write failure is only printed and does not stop the login.
							FileUtil.writeUserBaseInfoToLoacl(this,accountEt.getText().toString(),
									Base64JS.encodeBase64(passwordEt.getText().toString()));
						}catch (IOException e) {
							e.printStackTrace();
						}
						// An empty client id means none was saved, so nothing is sent.
						String clientId = getClientId(this);
						if(!"".equals(clientId)) {
							serviceHelper.sendClientId(UrlBuildUtil.sendClientId(String.valueOf(userBean.getId()),clientId));
						}
						loginSuccess();
					}else if(userBean != null && userBean.getRet() == 102006) {
                      //请完善资料登录
						JinXinToast.showToast(this, R.string.pleaseFinishYourInfo, 2500);
						UICommon.INSTANCE.showActivity(this, UserInfoActivity.class);
					} else {
						JinXinToast.showToast(this,"登录失败", 2500);
					}
					break;
				case 50:
					// apiId 50 carries a SaveThreadInfoBean; on success its user id is written
					// onto the cached UserBean, so this path expects a UserBean to be cached
					// already.
					SaveThreadInfoBean bean = (SaveThreadInfoBean) data.getData();
					if (bean != null && bean.getRet() == 0) {
						JinXinToast.showToast(this, "登录成功", 2500);
						PushManager.getInstance().turnOnPush(this);
						UserCacheImp.instance().setUserBean(UserCacheImp.instance().getUserBean());
						UserCacheImp.instance().getUserBean().setId(bean.getUserId());
						log("TestIn","SaveThreadInfoBean bean : " + bean.toString());
						log("TestIn","UserCacheImp.instance().getUserBean() : " + UserCacheImp.instance().getUserBean().toString());
						Utils.getNotificationManager(this).cancelAll();
						String clientId = getClientId(this);
						if(!"".equals(clientId)) {
							serviceHelper.sendClientId(UrlBuildUtil.sendClientId(String.valueOf(bean.getUserId()),clientId));
						}
						loginSuccess();
					} else {
						JinXinToast.showToast(this,"登录失败", 2500);
						// On failure the cached user is cleared, so loginSuccess will not navigate
						// later.
						UserCacheImp.instance().setUserBean(null);
					}
					break;
				default:
					break;
				}
				break;
			}

		}else {
			JinXinToast.showToast(this,"登录失败...............", 2500);
		}
	}

	private void loginSuccess() {
		//登录成功跳转
		if(UserCacheImp.instance().getUserBean() !=null && UserCacheImp.instance().getUserBean().getId() > 0){
			UICommon.INSTANCE.showActivity(this, HallActivity.class);
			EventBus.getDefault().post(new LoginEvent());
			// Closes this screen only after HallActivity has been started and the LoginEvent
			// posted.
			super.finish();
		}
	}

	/**
	 * Receives ThirdLoginInfoEvent on the main thread under EventBus's method naming, but ignores
	 * it.
	 */
	public void onEventMainThread(ThirdLoginInfoEvent event) {}
	
	private String getClientId(Context context) {
		// Reads "cid" from the private "client_id_info" preferences and returns an empty string
		// when nothing was stored.
		SharedPreferences sp = context.getSharedPreferences("client_id_info", Context.MODE_PRIVATE);
		String cid = sp.getString("cid", "");
		return cid;
	}
}
