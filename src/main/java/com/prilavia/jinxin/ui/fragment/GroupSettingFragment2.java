/*
 * Shows the settings screen: a header with the cached user's name and head image, plus rows that
 * open other screens, start an update check or show the exit dialog. onCreateView binds the views,
 * builds the head image options and fills the header from UserCacheImp before wiring every row to
 * onClick. An update check runs in two steps: onClick shows a loading dialog and asks
 * serviceHelper, and imServiceHelperCallback later closes it and passes a good result to
 * updateOrNot. Event handlers refresh the header when the user logs out, changes details or head,
 * or enters as a visitor.
 */
package com.prilavia.jinxin.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UpdateBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.event.UpdateHeadEvent;
import com.prilavia.jinxin.event.UpdateUserInfoEvent;
import com.prilavia.jinxin.event.VisitorEvent;
import com.prilavia.jinxin.ui.AboutActivity;
import com.prilavia.jinxin.ui.DownLoadDialogActivity;
import com.prilavia.jinxin.ui.HistoryStudioActivity;
import com.prilavia.jinxin.ui.LoginActivity;
import com.prilavia.jinxin.ui.MsgNotifyAcitivity;
import com.prilavia.jinxin.ui.UserInfoActivity;
import com.prilavia.jinxin.util.AndroidVersionUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;
import com.prilavia.jinxin.widget.ExitDialog;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GroupSettingFragment2 extends GenericFragment implements View.OnClickListener {
    public static GroupSettingFragment2 newInstance() {
        return new GroupSettingFragment2();
    }

    /**
     * Header views, shown or hidden by login state: discTv and login are hidden for a logged-in
     * user, and only discTv is hidden for a visitor.
     */
    private TextView userName, discTv;
    private RelativeLayout headLay;
    private Button login;

    private RelativeLayout history;
    private RelativeLayout msgNotify;
    private RelativeLayout clearMem;
    private RelativeLayout checkUpdate;
    private RelativeLayout suggest;
    private RelativeLayout about;
    private RelativeLayout quit;
    private RoundedImageView headView;
    /**
     * Head image options: the unloginhead drawable is used while loading, for an empty URI and on
     * failure, with memory and disk caching on.
     */
    private DisplayImageOptions headOptions;
    /**
     * Kept as a field so the service callback can close the dialog that onClick opened.
     */
    protected SpotsDialog loadingDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.setting_frag_layout, container, false);
        history = (RelativeLayout) contentView
                .findViewById(R.id.setting_history);
        msgNotify = (RelativeLayout) contentView
                .findViewById(R.id.setting_msg_notify);
        clearMem = (RelativeLayout) contentView
                .findViewById(R.id.setting_clear_mem);
        checkUpdate = (RelativeLayout) contentView
                .findViewById(R.id.setting_check_update);
        suggest = (RelativeLayout) contentView
                .findViewById(R.id.setting_suggestion);
        about = (RelativeLayout) contentView.findViewById(R.id.setting_about);
        quit = (RelativeLayout) contentView.findViewById(R.id.setting_quit);


        headView = (RoundedImageView) contentView
                .findViewById(R.id.setting_user_head);
        userName = (TextView) contentView.findViewById(R.id.setting_userName);
        discTv = (TextView) contentView.findViewById(R.id.setting_discribe);
        login = (Button) contentView.findViewById(R.id.setting_login);
        headLay = (RelativeLayout) contentView
                .findViewById(R.id.setting_headLay);
        // headOptions must be built before loginEvent runs, because loginEvent passes it to
        // Utils.displayImage.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.unloginhead)
                .showImageForEmptyUri(R.drawable.unloginhead)
                .showImageOnFail(R.drawable.unloginhead).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // With no cached user, loginEvent changes nothing and the header keeps its layout
        // defaults.
        loginEvent();
        headLay.setOnClickListener(this);
        history.setOnClickListener(this);
        msgNotify.setOnClickListener(this);
        clearMem.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        suggest.setOnClickListener(this);
        about.setOnClickListener(this);
        headView.setOnClickListener(this);
        login.setOnClickListener(this);
        quit.setOnClickListener(this);
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onEventMainThread(CreateActivityEvent event) {

    }

    @Override
    public void onClick(View v) {
        // Each row is matched by view id; the clear-memory and suggestion rows have cases that do
        // nothing.
        switch (v.getId()) {
            case R.id.setting_headLay:
                UICommon.INSTANCE.showActivity(getActivity(), UserInfoActivity.class);
                break;
            case R.id.setting_login:
                UICommon.INSTANCE.showActivity(getActivity(), LoginActivity.class);
                break;
            case R.id.setting_history:
                UICommon.INSTANCE.showActivity(getActivity(), HistoryStudioActivity.class);
                break;
            case R.id.setting_msg_notify:
                UICommon.INSTANCE.showActivity(getActivity(), MsgNotifyAcitivity.class);
                break;
            case R.id.setting_clear_mem:
                break;
            case R.id.setting_check_update:

                // If the service helper is missing or not bound, the click does nothing and no
                // loading dialog appears.
                if (serviceHelper != null && serviceHelper.isServiceBond()) {
                    loadingDialog = SpotsDialog.show(getActivity(), true,
                            null);
                    // The installed version code is turned into a string to build the request URL,
                    // so that the server can compare it with the newest release.
                    serviceHelper.checkUpdate(UrlBuildUtil.checkUpdate(AndroidVersionUtil.getVersionCode(getActivity()) + ""));
                }
                break;
            case R.id.setting_suggestion:
                break;
            case R.id.setting_about:
                UICommon.INSTANCE.showActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.setting_quit:
                ExitDialog.show(getActivity());
                break;
        }
    }


    @Override
    public void imServiceHelperCallback(ResultData data) {
        // The parent handles the result first, then this class reacts to the message ids it knows.
        super.imServiceHelperCallback(data);
        if (data != null) {
            int msgID = data.getMsgId();
            int apiID = data.getApiId();
            switch (msgID) {
                case 8449:
                    // update check response
                    if (apiID == 17) {
                        // The dialog is null if no check was started from this screen, so it is
                        // checked before being dismissed.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        UpdateBean bean = (UpdateBean) data.getData();
                        // Only a ret of 0 goes on to updateOrNot; any other ret just closes the
                        // dialog without a message.
                        if (bean.getRet() == 0) {
                            updateOrNot(bean);
                        }
                    }
                    break;
                // For this message id the data is not read; the loading dialog is only dismissed.
                case 8450:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;

            }

        }
    }

    /**
     * Decides between a forced download, an optional prompt and a no-update toast. For example,
     * with the app installed at version 11, a server versionCode of "12" and mustUpdate "0", the
     * download starts at once. With mustUpdate "1" the dialog is shown instead. A versionCode of
     * "11", or a null mustUpdate, leads to the no-need-update toast.
     */
    private void updateOrNot(UpdateBean bean) {
        try {
            // Integer.valueOf throws NumberFormatException on a versionCode that is not a number.
            // The catch below only prints the stack trace, so the user sees neither a toast nor a
            // dialog.
            if (bean.getMustUpdate() != null && Integer.valueOf(bean.getVersionCode()) > AndroidVersionUtil.getVersionCode(getActivity())) {
                if ("0".equals(bean.getMustUpdate())) {
                    startDownLoad(bean);
                } else {
                    createUpdateDialog(bean);
                }
            } else {
                JinXinToast.showToast(getActivity(), getResources().getString(R.string.no_need_update), 2500);
            }
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

    }

    /**
     * Builds an optional-update dialog with the update log as its message. "确定" starts the
     * download and "取消" only closes the dialog.
     */
    private void createUpdateDialog(final UpdateBean bean) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("系统更新消息");
        builder.setMessage(bean.getUpdateLog());
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        startDownLoad(bean);

                        dialog.dismiss();
                    }

                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        CustomDialog dialog = builder.create();
        // The dialog can't be dismissed by back or by an outside touch, so one of its two buttons
        // has to be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The download URL and the mustUpdate flag are passed to DownLoadDialogActivity under the keys
     * "updateUrl" and "must_update", which that activity must read.
     */
    private void startDownLoad(UpdateBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("updateUrl", bean.getDownloadUrl());
        bundle.putString("must_update", bean.getMustUpdate());
        UICommon.INSTANCE.showActivity(getActivity(),
                DownLoadDialogActivity.class, bundle);
    }

    /**
     * Fills the header for a cached user: it hides the description and login button and shows the
     * name and head image. With no user it returns without touching the views.
     */
    public void loginEvent() {
        UserBean bean = UserCacheImp.instance().getUserBean();
        if (bean != null) {
            discTv.setVisibility(View.GONE);
            login.setVisibility(View.GONE);
            userName.setText(bean.getName());
            Utils.displayImage(bean.getFace_url(),
                    headView, headOptions);
        }

    }

    /**
     * Restores the logged-out header. The null URL falls back to the unloginhead image that
     * headOptions sets for an empty URI.
     */
    public void onEventMainThread(LogoutEvent event) {
        discTv.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
        userName.setText(R.string.hall_b_unlogin);
        Utils.displayImage(null, headView, headOptions);
    }


    /**
     * Only the name is refreshed; the head image is left to UpdateHeadEvent.
     */
    public void onEventMainThread(UpdateUserInfoEvent event) {
        UserBean bean = UserCacheImp.instance().getUserBean();
        if (bean != null) {
            userName.setText(bean.getName());
        }

    }


    /**
     * A visitor gets a name, but the login button stays visible so that a real login is still
     * offered.
     */
    public void onEventMainThread(VisitorEvent event) {
        UserBean bean = UserCacheImp.instance().getUserBean();
        if (bean != null) {
            discTv.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            userName.setText(bean.getName());
        }
    }

    /**
     * Reloads the head from the cached user's face URL using the same headOptions placeholders.
     */
    public void onEventMainThread(UpdateHeadEvent event) {
        Utils.displayImage(UserCacheImp.instance()
                .getUserBean().getFace_url(), headView, headOptions);
    }
}
