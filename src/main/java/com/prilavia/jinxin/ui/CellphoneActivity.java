/*
 * Collects a phone number and asks the bound service helper to request an SMS code for it. When
 * the matching reply arrives, it either opens SmsCodeActivity with the number and the returned
 * code, or shows an error. onClick stores the number in the cellphone field and opens a loading
 * dialog. imServiceHelperCallback later reads that same field and closes the dialog, so the
 * request must go out from onClick before the reply can be handled.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SmsCodeBean;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class CellphoneActivity extends GenericActivity implements View.OnClickListener {

    private Button       signupBtn;
    private EditText     cellphoneEt;
    private ImageButton  backBtn;
    private TextView     titleTv;

    /**
     * Set on each sign-up click and read back when the reply arrives, so the number forwarded is
     * the one last submitted.
     */
    private String       cellphone;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_cellphone;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backBtn = (ImageButton) findViewById(R.id.backIv);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        titleTv = (TextView) findViewById(R.id.main_title);
        titleTv.setText(getResources().getString(R.string.signUp));

        cellphoneEt = (EditText) findViewById(R.id.cellphoneEt);
        signupBtn = (Button) findViewById(R.id.signupBtn);
        signupBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backIv) {
            finish();
        } else if (id == R.id.signupBtn) {
            cellphone = cellphoneEt.getText().toString();
            // TextUtils.isEmpty treats both null and "" as empty, so only blank input is rejected;
            // no format check is made on the number.
            if (TextUtils.isEmpty(cellphone)) {
                Toast.makeText(this, "手机号不得为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // 将号码发给服务器， 请求验证码
            if (serviceHelper != null && serviceHelper.isServiceBond()) {
                // The dialog is created only when a request is actually sent, and it is this
                // dialog that the callback later dismisses.
                loadingDialog = new SpotsDialog(this, R.style.SendingMsgDilaog);
                loadingDialog.show();
                serviceHelper.smsCode(UrlBuildUtil.smsCode(cellphone));
            }
        }
    }

    @Override
    public void imServiceHelperCallback(ResultData result) {
        super.imServiceHelperCallback(result);
        if (result == null) {
            return;
        }
        int msgId = result.getMsgId();
        // Only msgId 8449 together with apiId 10 is handled as the SMS-code reply; other apiIds
        // under 8449 fall to the default branch and are ignored.
        if (msgId == 8449) {
            int apiId = result.getApiId();
            switch (apiId) {
                case 10:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    SmsCodeBean smsCodeBean = (SmsCodeBean) result.getData();
                    // ret 0 counts as success; finish() then removes this screen, so going back
                    // from SmsCodeActivity does not return here.
                    if (smsCodeBean != null && smsCodeBean.getRet() == 0) {
                        // 发送验证码信息成功
                        Bundle bundle = new Bundle();
                        bundle.putString("sign_up_cellphone_no", cellphone);
                        bundle.putString("sms_code_sms_encode", smsCodeBean.getSmsCode());
                        UICommon.INSTANCE.showActivity(this, SmsCodeActivity.class, bundle);
                        finish();
                    } else {
                        // Falls back to the generic text when the bean is null or its msg is
                        // empty; otherwise the server's msg is shown, e.g. a ret of 1 carrying a
                        // msg shows that msg.
                        String errTips = "验证码发送失败";
                        if (smsCodeBean != null) {
                            String tmp = smsCodeBean.getMsg();
                            if (!TextUtils.isEmpty(tmp)) {
                                errTips = tmp;
                            }
                        }
                        JinXinToast.showToast(this, errTips, 2500);
                    }
                    break;
                default:
                    break;
            }
        } else if (msgId == 17) {
            // For msgId 17 the failure toast appears only while the loading dialog is still open.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                JinXinToast.showToast(this, "发送验证码失败", 2500);
            }
        }
    }
}
