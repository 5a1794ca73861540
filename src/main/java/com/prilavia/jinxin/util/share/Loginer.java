/*
 * Drives third-party sign-in and sharing through the social component. For login, doOauthVerify
 * runs first; its uid is passed to getUserInfo, which fetches the profile, caches it in
 * UserCacheImp and sends it to the server through the IMServiceHelper. Any step that stops the
 * chain goes through fail. The four showDesktop overloads only choose an image and a link, then
 * hand off to share, which sets the controller and opens the panel. The standalone doOauthVerify
 * reports results through the EventBus instead of logging in.
 */
package com.prilavia.jinxin.util.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.ThirdLoginInfoEvent;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.service.IMServiceHelper;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 分享与微信、QQ第三方登录，交给友盟社会化组件。
 * A LOGIN Loginer signs in with a platform: after the platform authorizes, its user info is sent
 * to the server with saveTheadInfo (apiId 50), whose reply comes back to the screen's
 * imServiceHelperCallback. A SHARE Loginer opens the share panel with a title, text, picture and
 * link. Every failure, cancel or refusal dismisses the loading dialog and is shown as a toast.
 */
public class Loginer {

    /**
     * Status that both the profile callback and the share callback treat as success.
     */
    private static final int STATUS_OK = 200;

    /** Link of a room, the same address BrowseActivity2 opens a room from. */
    private static final String ROOM_LINK = "http://www.portal.example/special/chat/";

    private Activity activity;

    private UMSocialService mController;

    public Loginer(Activity activity, UMType type) {
        this.activity = activity;
        // Any type other than LOGIN gets the share descriptor, so login and share use separate
        // controllers.
        mController = UMServiceFactory.getUMSocialService(type == UMType.LOGIN ? "com.umeng.login" : "com.umeng.share");
    }

    public void wxLogin(IMServiceHelper serviceHelper, SpotsDialog loadingDialog) {
        // The from value, "wx" or "qq", is sent to the server as the account's source.
        login(SHARE_MEDIA.WEIXIN, "wx", serviceHelper, loadingDialog);
    }

    public void qqLogin(IMServiceHelper serviceHelper, SpotsDialog loadingDialog) {
        login(SHARE_MEDIA.QQ, "qq", serviceHelper, loadingDialog);
    }

    /**
     * Authorizes with the platform only; what it answers (or why it did not) is posted as a
     * ThirdLoginInfoEvent.
     */
    public void doOauthVerify(SHARE_MEDIA platform) {
        // Dismisses no dialog and calls no server; it only posts events and shows toasts.
        mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                postInfo(platform + " : " + value);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                postInfo(platform + " : " + e.getMessage());
                JinXinToast.showToast(activity, "授权失败：" + e.getMessage(), 2500);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                postInfo(platform + " : cancel");
                JinXinToast.showToast(activity, "授权取消", 2500);
            }
        });
    }

    private void login(final SHARE_MEDIA platform, final String from, final IMServiceHelper serviceHelper,
                       final SpotsDialog loadingDialog) {
        mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A null bundle or a missing or empty uid stops the login.
                String uid = value == null ? null : value.getString("uid");
                if (TextUtils.isEmpty(uid)) {
                    fail(loadingDialog, "授权失败");
                    return;
                }
                // The platform uid is passed on as oid, the account id sent to the server.
                getUserInfo(platform, uid, from, serviceHelper, loadingDialog);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                fail(loadingDialog, "登录失败：" + e.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                fail(loadingDialog, "登录取消");
            }
        });
    }

    private void getUserInfo(SHARE_MEDIA platform, final String oid, final String from,
                             final IMServiceHelper serviceHelper, final SpotsDialog loadingDialog) {
        mController.getPlatformInfo(activity, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // Any status other than 200, or a null map, stops the login here.
                if (status != STATUS_OK || info == null) {
                    fail(loadingDialog, "获取用户信息失败");
                    return;
                }
                // The service is checked only after the platform has answered; if it is unbound,
                // nothing is cached or sent.
                if (serviceHelper == null || !serviceHelper.isServiceBond()) {
                    fail(loadingDialog, "登录失败");
                    return;
                }
                // valueOf gives "" for a missing key, so fields the platform leaves out are sent
                // as empty strings.
                String nickname = valueOf(info, "screen_name");
                String faceUrl = valueOf(info, "profile_image_url");
                String province = valueOf(info, "province");
                String city = valueOf(info, "city");
                // The screen reads this user back when saveTheadInfo answers and sets its id.
                UserBean user = new UserBean();
                user.setName(nickname);
                user.setFace_url(faceUrl);
                user.setProvince(province);
                user.setCity(city);
                UserCacheImp.instance().setUserBean(user);
                // gender is sent but not stored in the cached user. On this path the loading
                // dialog is left showing, because only fail dismisses it here.
                serviceHelper.saveTheadInfo(UrlBuildUtil.saveTheadInfo(), UrlBuildUtil.saveTheadInfo(oid, nickname,
                        faceUrl, valueOf(info, "gender"), province, city, from, "android"));
            }
        });
    }

    /**
     * Shares a room or an article. A null targetUrl shares the link of room roomId. inviterId is
     * the id of who invites (the user or the room's inviter); the room link carries no inviter.
     */
    public void showDesktop(String title, String content, String roomId, String inviterId, String imageUrl,
                            String targetUrl) {
        // A null or empty imageUrl sets no image. With a null targetUrl and roomId "12", the link
        // is ROOM_LINK followed by "12".
        share(title, content, TextUtils.isEmpty(imageUrl) ? null : new UMImage(activity, imageUrl),
                targetUrl != null ? targetUrl : ROOM_LINK + roomId);
    }

    public void showDesktop(String title, String content, String roomId, String inviterId, int imageRes,
                            String targetUrl) {
        // A resource image is always set.
        share(title, content, new UMImage(activity, imageRes), targetUrl != null ? targetUrl : ROOM_LINK + roomId);
    }

    /**
     * Shares a stock or bill of room roomId (type and tid name the kind and id of the shared item).
     * A null targetUrl shares the room's link, which carries neither.
     */
    public void showDesktopStock(String title, String content, int type, int tid, String imageUrl, String targetUrl,
                                 int roomId) {
        // The int roomId is appended as its decimal text.
        share(title, content, TextUtils.isEmpty(imageUrl) ? null : new UMImage(activity, imageUrl),
                targetUrl != null ? targetUrl : ROOM_LINK + roomId);
    }

    public void showDesktopStock(String title, String content, int type, int tid, int imageRes, String targetUrl,
                                 int roomId) {
        share(title, content, new UMImage(activity, imageRes), targetUrl != null ? targetUrl : ROOM_LINK + roomId);
    }

    /**
     * Title, content and link are set on the controller before openShare, so the panel uses these
     * values.
     */
    private void share(String title, String content, UMImage image, String targetUrl) {
        mController.setShareTitle(title);
        mController.setShareContent(content);
        mController.setTargetUrl(targetUrl);
        if (image != null) {
            mController.setShareMedia(image);
        }
        mController.openShare(activity, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int status) {
                // Every status other than 200 is reported as a failed share.
                if (status == STATUS_OK) {
                    JinXinToast.showToast(activity, "分享成功", 2500);
                } else {
                    JinXinToast.showToast(activity, "分享失败", 2500);
                }
            }
        });
    }

    private void fail(SpotsDialog loadingDialog, String msg) {
        // Works when the dialog is null or already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        JinXinToast.showToast(activity, msg, 2500);
    }

    private void postInfo(String info) {
        ThirdLoginInfoEvent event = new ThirdLoginInfoEvent();
        event.info = info;
        EventBus.getDefault().post(event);
    }

    private static String valueOf(Map<String, Object> info, String key) {
        Object value = info.get(key);
        // A non-null value is turned into text with toString.
        return value == null ? "" : value.toString();
    }
}
