/*
 * Stand-in for the Umeng social SDK enum com.umeng.socialize.bean.SHARE_MEDIA (the platforms a
 * sign-in or share goes to), which is not served by Maven Central.
 */
package com.umeng.socialize.bean;

/**
 * Only two platforms exist here. The SDK's enum has many more, such as SINA and WEIXIN_CIRCLE.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}
