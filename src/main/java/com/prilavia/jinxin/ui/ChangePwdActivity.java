/*
 * Sets a new password for the account passed in through the intent, then logs in with it
 * automatically. onClick checks the two password fields, stores the password in a field and sends
 * findPwd3. The reply with apiId 47 starts serviceHelper.login using that stored password. The
 * login reply with apiId 6 caches the user, turns push on, posts LoginEvent, saves the credentials
 * locally, registers the saved client id and closes the screen. The password field links these
 * steps, so it must be set before findPwd3 is sent.
 */
package com.prilavia.jinxin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LoginEvent;
import com.prilavia.jinxin.util.Base64JS;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class ChangePwdActivity extends GenericActivity implements
        View.OnClickListener {

    /**
     * id, serverToken and account come from the launching intent; password is filled in only when
     * a valid submit passes every check.
     */
    String account, password, serverToken;
    int id;
    private EditText changePwdNewPwdEv;
    private EditText changePwdNewPwdConfirmEv;
    private TextView changePwdAccountEv;
    private ImageButton backIv;
    private Button changePwdBtn;
    private TextView title;

    @Override
    protected int getContentViewResId() {
        return R.layout.change_pwd_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backIv = (ImageButton) this.findViewById(R.id.backIv);
        title = (TextView) findViewById(R.id.main_title);
        changePwdAccountEv = (TextView) findViewById(R.id.changePwdAccountEv);
        changePwdNewPwdEv = (EditText) findViewById(R.id.changePwdNewPwdEv);
        changePwdNewPwdConfirmEv = (EditText) findViewById(R.id.changePwdNewPwdConfirmEv);
        changePwdBtn = (Button) findViewById(R.id.changePwdBtn);
        title.setText("找回密码");
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);
        changePwdBtn.setOnClickListener(this);
        Intent intent = this.getIntent();
        // id defaults to 0 when the extra is absent, while serverToken and account stay null if
        // their extras are missing.
        id = intent.getIntExtra("id", 0);
        serverToken = intent.getStringExtra("serverToken");
        account = intent.getStringExtra("account");
        changePwdAccountEv.setText(account);
        backIv.setOnClickListener(this);
    }

    @Override
    public void imServiceHelperCallback(ResultData result) {
        super.imServiceHelperCallback(result);
        if (result != null) {
            int msgId = result.getMsgId();
            int apiId = result.getApiId();

            if (msgId == 8449) {
                // apiId 47 under msgId 8449 is the password-change reply; a ret of 0 shows a toast
                // and starts login, and any other ret gives no visible response.
                if (apiId == 47) {
                    GenericBean genericBean = (GenericBean) result.getData();
                    if (genericBean != null
                            && genericBean.getRet() == 0) {
                        JinXinToast.showToast(this, "更改密码成功,正在登陆...", 2500);
                        serviceHelper.login(
                                UrlBuildUtil.login(account, password), null);
                    }
                } else {
                    // apiId 6 is the reply to the login started in the 47 branch.
                    if (apiId == 6) {
                        UserBean userBean = (UserBean) result.getData();
                        if (null != userBean
                                && userBean.getRet() == 0) {
                            // Clears the notifications and caches the new user before push is
                            // turned on and LoginEvent is posted, so that subscribers see the
                            // updated cache.
                            Utils.getNotificationManager(this).cancelAll();
                            UserCacheImp.instance().setUserBean(userBean);
                            PushManager.getInstance().turnOnPush(ChangePwdActivity.this);
                            JinXinToast.showToast(this, "登录成功", 2500);

                            EventBus.getDefault().post(new LoginEvent());
                            try {
                                // Stores the account with the password encoded by Base64JS. An
                                // IOException is only printed, so the rest of the login still
                                // completes.
                                FileUtil.writeUserBaseInfoToLoacl(this,account,
                                        Base64JS.encodeBase64(password));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // An empty cid means none is stored in preferences, so client-id
                            // registration is skipped.
                            String cid = getClientId(ChangePwdActivity.this);
                            if (!"".equals(cid)) {
                                serviceHelper.sendClientId(UrlBuildUtil
                                        .sendClientId(String.valueOf(userBean
                                                .getId()), cid));
                            }

                            finish();
                        } else if (null != userBean && userBean.getRet() == 102006) {
                            JinXinToast.showToast(this,
                                    R.string.pleaseFinishYourInfo, 2500);
                            UICommon.INSTANCE
                                    .showActivity(this, UserInfoActivity.class);
                        } else {
                            JinXinToast.showToast(this, "登录失败", 2500);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.changePwdBtn:
                // The checks run in order: new password non-empty, confirmation non-empty, then
                // both equal. The first one that fails shows its own toast and stops; e.g. "abc"
                // and "abd" pass both emptiness checks and reach the mismatch toast.
                if (changePwdNewPwdEv.getText() != null
                        && !"".equals(changePwdNewPwdEv.getText().toString())) {
                    if (changePwdNewPwdConfirmEv.getText() != null
                            && !"".equals(changePwdNewPwdConfirmEv.getText()
                            .toString())) {
                        if (changePwdNewPwdEv.getText().toString()
                                .equals(changePwdNewPwdConfirmEv.getText().toString())) {
                            if (serviceHelper != null && serviceHelper.isServiceBond()) {
                                // The random code is drawn with bounds 10000 and 99999. The
                                // request carries the uppercase MD5 of the password, this code,
                                // the password length as text (e.g. "secret1" gives "7"), the
                                // server token, the constant "2" and id twice.
                                String randomCode = Integer.toString(Utils.randInt(10000, 99999));
                                password = changePwdNewPwdEv.getText().toString();
                                serviceHelper.findPwd3(
                                        UrlBuildUtil.findPwd3(),
                                        UrlBuildUtil.findPwd3(String.valueOf(id),
                                                Utils.encryptMD5(password).toUpperCase(),
                                                randomCode, String.valueOf(password.length()),
                                                serverToken, "2", String.valueOf(id)));

                            }

                        } else {
                            JinXinToast.showToast(this, "两次填写密码不一致", 2500);

                        }
                    } else {
                        JinXinToast.showToast(this, "请确认密码", 2500);

                    }

                } else {
                    JinXinToast.showToast(this, "请填写新密码", 2500);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 从SharedPreferences中获取cid
     */
    private String getClientId(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; a missing "cid" key returns "", which is what the login
        // branch compares against.
        SharedPreferences sharedPref = context.getSharedPreferences("client_id_info", 0);
        String cid = sharedPref.getString("cid", "");
        return cid;
    }
}
