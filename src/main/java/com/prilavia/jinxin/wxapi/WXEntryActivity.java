/*
 * Adds no members of its own; all behavior is inherited from WXCallbackActivity.
 */
package com.prilavia.jinxin.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
