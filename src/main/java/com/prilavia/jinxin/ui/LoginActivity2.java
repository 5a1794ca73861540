/*
 * Runs an account-and-password login screen, plus WeChat and QQ login through a shared Loginer,
 * and reacts to the server replies that reach imServiceHelperCallback. The header's confirm button
 * checks both fields. When the service helper is bound, it sends a login request while a
 * SpotsDialog spins. The callback closes that dialog, caches the returned user, turns on push,
 * reports the push client id and then calls loginSuccess. loginSuccess opens HallActivity2 and
 * finishes this screen only when the cached user has a positive id, so every success path must
 * fill the cache before it calls loginSuccess.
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

public class LoginActivity2 extends GenericActivity implements View.OnClickListener,View.OnFocusChangeListener {

    private ImageButton backBtn;
    private EditText accountEt, passwordEt;
    private Button loginBtn;
    private TextView signupTv, getPassTv,submit,title,thirdLogin;
    private ImageButton wxLoginBtn,qqLoginBtn;
    /**
     * Holds the most recent spinner; each login attempt replaces it, and imServiceHelperCallback
     * closes whichever one is current.
     */
    private SpotsDialog loadingDialog;
    /**
     * Created in initViews with UMType.LOGIN, so it exists before any WeChat, QQ or OAuth click
     * reaches onClick.
     */
    private Loginer loginer;
    @Override
    protected int getContentViewResId() {return R.layout.login_layout; }

    @Override
    protected void initViews(Bundle onSaveInstanceState) {
        backBtn = (ImageButton) findViewById(R.id.backIv);
        title = (TextView)findViewById(R.id.main_title);
        // The header's right-hand text view is reused as the submit button; it is labelled and
        // made visible below.
        submit = (TextView)findViewById(R.id.mainRightTv);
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
        thirdLogin = (TextView)findViewById(R.id.thirdBtn);
        wxLoginBtn = (ImageButton)findViewById(R.id.wxLoginBtn);
        qqLoginBtn = (ImageButton)findViewById(R.id.qqLoginBtn);
        wxLoginBtn.setOnClickListener(this);
        qqLoginBtn.setOnClickListener(this);
        submit.setOnClickListener(this);
        loginer = new Loginer(this, UMType.LOGIN);
        backBtn.setVisibility(View.VISIBLE);
        thirdLogin.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        signupTv.setOnClickListener(this);
        getPassTv.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.accountEt:
                if(hasFocus){
                    accountEt.setHint("");
                }else{
                    accountEt.setHint(R.string.phoneEmail);
                }
                break;
            case R.id.passwordEt:
                if(hasFocus){
                    passwordEt.setHint("");
                }else{
                    passwordEt.setHint(R.string.pleaseInputPass);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                onBackPressed();
                break;
            // The account is checked before the password. The first empty field gets focus and a
            // toast, and nothing is sent.
            case R.id.mainRightTv://确定
                String acc = accountEt.getText().toString();
                if (TextUtils.isEmpty(acc)){
                    accountEt.requestFocus();
                    Toast.makeText(LoginActivity2.this, "账号不得为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String pwd = passwordEt.getText().toString();
                if (TextUtils.isEmpty(pwd)){
                    passwordEt.requestFocus();
                    Toast.makeText(LoginActivity2.this, "密码不得为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If no service is bound, the click ends silently: no dialog is shown and no
                // request is sent.
                if (serviceHelper != null && serviceHelper.isServiceBond()){
                    loadingDialog = SpotsDialog.show(this, true, null);
                    serviceHelper.login(UrlBuildUtil.login(acc, pwd), null);
                }
                break;
            case R.id.wxLoginBtn: //微信登录
                // The dialog is passed to Loginer along with serviceHelper; unlike the password
                // path, this path does not check here whether the helper is bound.
                loadingDialog = SpotsDialog.show(this, true, null);
                loginer.wxLogin(serviceHelper,loadingDialog);
                break;
            case R.id.qqLoginBtn: //QQ登录
                loadingDialog = SpotsDialog.show(this, true, null);
                loginer.qqLogin(serviceHelper,loadingDialog);
                break;
            case R.id.thirdBtn:
                // Only starts QQ OAuth verification; no dialog is shown for this path.
                loginer.doOauthVerify(SHARE_MEDIA.QQ);
                break;
            case R.id.signUpTv:
                UICommon.INSTANCE.showActivity(LoginActivity2.this, CellphoneActivity.class);
                break;
            case R.id.getPassTv:
                UICommon.INSTANCE.showActivity(LoginActivity2.this, FindPassActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clearData() {
        try {
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("pm clear " + getApplicationContext().getPackageName());
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    @Override
    public void imServiceHelperCallback(ResultData result) {
        super.imServiceHelperCallback(result);
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(result != null){
            int msgId = result.getMsgId();
            int apiId = result.getApiId();
            if(msgId == 8449){
                if(apiId == 6){
                    UserBean uDto = (UserBean) result.getData();
                    if(uDto != null && uDto.getRet() == 0){
                        // The user is cached before loginSuccess runs, because loginSuccess reads
                        // the id from the cache rather than from uDto.
                        Utils.getNotificationManager(LoginActivity2.this).cancelAll();
                        UserCacheImp.instance().setUserBean(uDto);
                        PushManager.getInstance().turnOnPush(LoginActivity2.this);
                        JinXinToast.showToast(this, "登录成功", 2500);
                        // Reads both fields again when the reply arrives, so their current
                        // contents are what gets written, with the password passed through
                        // Base64JS.encodeBase64. An IOException is only printed, and login
                        // continues.
                        try {
                            String pass = passwordEt.getText().toString();
                            FileUtil.writeUserBaseInfoToLoacl(this, accountEt.getText().toString(), Base64JS.encodeBase64(pass));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // getClientId returns "" when nothing is stored under "cid"; in that case
                        // the client id report is skipped.
                        String cId = getClientId(LoginActivity2.this);
                        if(!"".equals(cId))
                            serviceHelper.sendClientId(UrlBuildUtil.sendClientId(String.valueOf(uDto.getId()),cId));
                        loginSuccess();
                    }else if(uDto != null && uDto.getRet() == 102006){
                        //未完善所有信息
                        JinXinToast.showToast(this, R.string.pleaseFinishYourInfo, 2500);
                        // When ret is 102006, the user is sent to UserInfoActivity without uDto
                        // being cached, and this screen stays open.
                        UICommon.INSTANCE.showActivity(LoginActivity2.this, UserInfoActivity.class);

                    }else {
                        JinXinToast.showToast(this, "登录失败", 2500);
                    }
                }else if(apiId == 50){
                    SaveThreadInfoBean uDto = (SaveThreadInfoBean) result.getData();
                    if(uDto != null && uDto.getRet() == 0){
                        JinXinToast.showToast(this, "登录成功", 2500);
                        PushManager.getInstance().turnOnPush(LoginActivity2.this);
                        //微信、QQ登录
                        UserCacheImp.instance().setUserBean(UserCacheImp.instance().getUserBean());
                        // Only the id of the bean already in the cache is replaced. For example,
                        // if getUserId() returns 42, the cached id becomes 42 and loginSuccess
                        // passes its id > 0 check.
                        UserCacheImp.instance().getUserBean().setId(uDto.getUserId());//更新用户信息UserId
                        log("TestIn","SaveThreadInfoBean bean : "+uDto.toString());
                        log("TestIn", "UserCacheImp.instance().getUserBean() : " + UserCacheImp.instance().getUserBean().toString());
                        Utils.getNotificationManager(LoginActivity2.this).cancelAll();
                        String cId = getClientId(LoginActivity2.this);
                        if(!"".equals(cId))
                            serviceHelper.sendClientId(UrlBuildUtil.sendClientId(String.valueOf(uDto.getUserId()),cId));

                        loginSuccess();
                    }else {
                        JinXinToast.showToast(this, "登录失败", 2500);
                        // A failed third-party login empties the cached user, so a leftover bean
                        // cannot later pass loginSuccess.
                        UserCacheImp.instance().setUserBean(null);
                    }
                }
            }
        }else{
            JinXinToast.showToast(this, "登录失败...............", 2500);
        }
    }

    /**
     * Navigates only when a cached user exists with an id above 0; with no user or an id of 0,
     * this screen stays open without any message. On success it opens HallActivity2, posts a
     * LoginEvent for other subscribers, and finishes via super.finish().
     */
    private void loginSuccess(){
        if(UserCacheImp.instance().getUserBean() != null &&  UserCacheImp.instance().getUserBean().getId() > 0L){
            UICommon.INSTANCE.showActivity(LoginActivity2.this, HallActivity2.class);
            EventBus.getDefault().post(new LoginEvent());
            super.finish();
        }
    }

    /**
     * By EventBus naming convention, ThirdLoginInfoEvent is delivered to this method on the main
     * thread; here the method does nothing.
     */
    public void onEventMainThread(ThirdLoginInfoEvent event){
    }

    /**
     * Reads "cid" from the private "client_id_info" preferences with a default of "", so callers
     * compare against "" to tell whether a client id has been stored.
     */
    private String getClientId(Context context){
        SharedPreferences sp = context.getSharedPreferences("client_id_info", Context.MODE_PRIVATE);
        return sp.getString("cid", "");
    }
}
