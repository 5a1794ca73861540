/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.view.WXCallbackActivity, the
 * activity WeChat calls back into after a sign-in or share. No WeChat is there to call back, so it
 * only closes itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
