/*
 * Second registration step: it shows which number received the SMS code, takes the code the user
 * types, and asks the server to verify it together with the smsEncode token received from the
 * previous screen. A 120-second countdown keeps the resend button hidden until it runs out. A
 * successful resend replaces smsEncode and starts the countdown again. Replies come back through
 * imServiceHelperCallback, where a successful verification opens SignUpActivity with the phone
 * number and closes this screen.
 */
package com.prilavia.jinxin.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SignUpBean;
import com.prilavia.jinxin.bean.SmsCodeBean;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class SmsCodeActivity extends GenericActivity implements View.OnClickListener {

    /**
     * Length of the resend lockout in seconds, converted to milliseconds for the timer.
     */
    private static final int REMAINING_TIME = 120;

    private ImageButton backBtn;
    private TextView titleTv, smsCodeHintTv;
    private Button nextStepBtn, resendTimerBtn, resendBtn;
    private EditText smsCodeEt;

    /**
     * smsEncode comes from the previous screen and is replaced after each successful resend; it is
     * always sent as the last argument of signUp.
     */
    private String cellphone, smsEncode;

    private CountDownTimer countDownTimer;

    @Override
    protected int getContentViewResId() {
        return R.layout.sms_code_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cellphone = extras.getString("sign_up_cellphone_no");
            smsEncode = extras.getString("sms_code_sms_encode");
        }
        backBtn = (ImageButton) findViewById(R.id.backIv);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.main_title);
        titleTv.setText("注册");

        smsCodeHintTv = (TextView) findViewById(R.id.smsCodeHintTv);
        String front = "请输入";
        String behind = "收到的短信验证码";
        StringBuilder builder = new StringBuilder();
        // cellphone is read with length() below, so this screen expects the phone-number extra to
        // be present.
        builder.append(front).append(cellphone).append(behind);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder.toString());
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.RED);
        // Colours only the phone number red; after the three-character prefix, an 11-digit number
        // covers characters 3 to 14.
        spannableStringBuilder.setSpan(foregroundSpan, front.length(),
                front.length() + cellphone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsCodeHintTv.setText(spannableStringBuilder);

        smsCodeEt = (EditText) findViewById(R.id.smsCodeEt);

        nextStepBtn = (Button) findViewById(R.id.nextStepBtn);
        nextStepBtn.setOnClickListener(this);

        resendTimerBtn = (Button) findViewById(R.id.resendTimerBtn);
        // The countdown text is shown and the resend button hidden until onFinish swaps them.
        resendTimerBtn.setVisibility(View.VISIBLE);

        resendBtn = (Button) findViewById(R.id.resendBtn);
        resendBtn.setOnClickListener(this);
        resendBtn.setVisibility(View.GONE);

        // Fires every second for 120 seconds; it is started here and started again after each
        // successful resend.
        countDownTimer = new CountDownTimer(REMAINING_TIME * 1000l, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are left after integer division, so 119500 ms remaining shows as
                // 119.
                resendTimerBtn.setText(millisUntilFinished / 1000 + "秒后可重新获取验证码");
            }

            @Override
            public void onFinish() {
                resendTimerBtn.setVisibility(View.GONE);
                resendBtn.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                this.finish();
                break;

            case R.id.resendBtn:
                // Nothing happens unless the service is bound, and no message is shown in that
                // case.
                if (serviceHelper != null && serviceHelper.isServiceBond()) {
                    loadingDialog = SpotsDialog.show(this, R.style.SendingMessagDilaog, true, null);
                    serviceHelper.smsCode(UrlBuildUtil.smsCode(cellphone));
                }
                break;

            case R.id.nextStepBtn:
                String smsCode = smsCodeEt.getText().toString();
                if (TextUtils.isEmpty(smsEncode)) {
                    Toast.makeText(SmsCodeActivity.this, "验证码不得为空", Toast.LENGTH_SHORT).show();
                } else if (serviceHelper != null && serviceHelper.isServiceBond()) {
                    loadingDialog = SpotsDialog.show(this, R.style.CheckingMsgDilaog, true, null);
                    // Sends the typed code and the current smsEncode; the reply arrives with apiId
                    // 9.
                    serviceHelper.signUp(UrlBuildUtil.signUp(),
                            UrlBuildUtil.signUp(1, cellphone, smsCode, null, smsEncode));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void imServiceHelperCallback(ResultData rd) {
        super.imServiceHelperCallback(rd);
        if (rd != null) {
            int msgId = rd.getMsgId();
            int apiId = rd.getApiId();
            switch (msgId) {
                case 8449:
                    // 9: sign-up verification, 10: sms code resend
                    if (apiId == 9) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Only ret 0 counts as success; a null bean or any other ret shows the
                        // failure toast.
                        SignUpBean signUpBean = (SignUpBean) rd.getData();
                        if (signUpBean != null && signUpBean.getRet() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sign_up_cellphone_no", cellphone);
                            // Passes the phone number on under the key SignUpActivity reads, then
                            // closes this screen so Back does not return to it.
                            UICommon.INSTANCE.showActivity(SmsCodeActivity.this, SignUpActivity.class, bundle);
                            finish();
                        } else {
                            JinXinToast.showToast(this, "验证失败", 2500);
                        }
                    } else if (apiId == 10) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        SmsCodeBean bean = (SmsCodeBean) rd.getData();
                        if (bean != null && bean.getRet() == 0) {
                            // Later verifications use the new token, and the countdown restarts
                            // from the full 120 seconds.
                            smsEncode = bean.getSmsCode();
                            countDownTimer.start();
                            resendTimerBtn.setVisibility(View.VISIBLE);
                            resendBtn.setVisibility(View.GONE);
                            JinXinToast.showToast(this, "发送成功", 2500);
                        } else {
                            // The server's message is used when it is not empty, otherwise this
                            // default text.
                            String msg = "验证码发送失败";
                            if (bean != null) {
                                String bMsg = bean.getMsg();
                                if (!TextUtils.isEmpty(bMsg)) {
                                    msg = bMsg;
                                }
                            }
                            JinXinToast.showToast(this, msg, 2500);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
