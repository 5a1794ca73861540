/*
 * First step of password recovery. It takes a phone number, sends it through
 * serviceHelper.findPwd, and handles the reply in imServiceHelperCallback. On success it opens
 * FindPwsSmsActivity with the returned id and pwd1 plus the typed phone, then closes itself; a
 * known failure code shows the server message under the field.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.FindPwdBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

public class FindPassActivity extends GenericActivity implements View.OnClickListener {

    private EditText phoneEv;

    private ImageButton backIv;

    private TextView warnTv;

    private Button next;

    @Override
    protected int getContentViewResId() {
        return R.layout.find_pass_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        phoneEv = (EditText) findViewById(R.id.findPassPhoneEv);
        backIv = (ImageButton) findViewById(R.id.backIv);
        warnTv = (TextView) findViewById(R.id.findPassWarnTv);
        next = (Button) findViewById(R.id.nextStepBtn);
        backIv.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        if (data != null) {
            int flag = data.getMsgId();
            int apiId = data.getApiId();
            // Only apiId 44 replies are handled under 8449. ret 0 moves on to the SMS step, ret
            // 101003 shows the server message in warnTv, and any other ret changes nothing.
            if (flag == 8449) {
                if (apiId == 44) {
                    FindPwdBean bean = (FindPwdBean) data.getData();
                    if (bean != null && bean.getRet() == 0) {
                        Bundle bd = new Bundle();
                        bd.putInt("id", bean.getId());
                        bd.putString("pwd1", bean.getPwd1());
                        // The phone is read from the field when the reply arrives, so an edit made
                        // while waiting is what gets passed on.
                        bd.putString("phone", phoneEv.getText().toString());
                        UICommon.INSTANCE.showActivity(this, FindPwsSmsActivity.class, bd);
                        // Finishing after the start means back from the SMS step does not return
                        // to this screen.
                        this.finish();
                    } else if (bean != null && bean.getRet() == 101003) {
                        warnTv.setText(bean.getMsg());
                    }
                }
            } else if (flag == 8450) {
                JinXinToast.showToast(this, R.string.requestFailed, 2500);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                this.finish();
                break;
            case R.id.nextStepBtn:
                // Only an empty string is rejected; for example, a single space passes and is
                // sent.
                if (phoneEv.getText() == null || "".equals(phoneEv.getText().toString())) {
                    JinXinToast.showToast(this, "手机号不能为空", 2500);
                    break;
                }
                // The no-argument overload gives the first argument, and the two-argument overload
                // builds the second from the typed phone and the fixed "2".
                serviceHelper.findPwd(UrlBuildUtil.findPwd(),
                        UrlBuildUtil.findPwd(phoneEv.getText().toString(), "2"));
                break;
        }
    }

}
