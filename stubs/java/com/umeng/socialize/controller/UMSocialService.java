/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (WeChat/QQ
 * sign-in and the share panel), which is not served by Maven Central. Sign-in and share services
 * are not rebuilt: there is no platform to reach, so every request ends on its listener's error
 * path and nothing is signed in or shared.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    /** The status given to listeners when the platform cannot be reached. */
    public static final int STATUS_UNAVAILABLE = -1;

    private final String descriptor;
    private String shareTitle;
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        // Both callbacks run on the caller's thread before this method returns. The SDK answers
        // later, after the platform's app or page replies, and reports success in getPlatformInfo
        // with status 200.
        listener.onStart(platform);
        listener.onError(new SocializeException(platform + " 不可用"), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_UNAVAILABLE, null);
    }

    public void setShareTitle(String title) {
        this.shareTitle = title;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    public void setShareMedia(UMImage image) {
        this.shareImage = image;
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(null, STATUS_UNAVAILABLE);
    }
}
