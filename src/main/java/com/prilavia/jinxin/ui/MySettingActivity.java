/*
 * Runs a settings screen. onClick sends each row to another activity, to a reused dialog fragment
 * or to an update check, and also handles the buttons of those dialogs. The update check shows a
 * loading dialog and calls serviceHelper.checkUpdate with the installed version code. The answer
 * returns through imServiceHelperCallback, which closes the loading dialog and passes an
 * UpdateBean with ret 0 to updateOrNot. That method then starts DownLoadDialogActivity at once,
 * asks first in a dialog, or reports that no update is needed.
 */
package com.prilavia.jinxin.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UpdateBean;
import com.prilavia.jinxin.ui.fragment.BindEmailDialogFragment;
import com.prilavia.jinxin.ui.fragment.ExitDialogFragment;
import com.prilavia.jinxin.ui.fragment.PasswordEditDialogFragment;
import com.prilavia.jinxin.util.AndroidVersionUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class MySettingActivity extends GenericActivity
{

    private boolean emailBinded;//判断是否已经绑定邮箱
    /**
     * Decides whether the password dialog's confirm button shows a toast and whether
     * passwordEdit() opens the dialog.
     */
    private boolean passwordSetted;//判断是否设置过密码


    /**
     * Each dialog fragment is created on first use and kept, so later clicks show the same
     * instance, and the dialog button cases in onClick dismiss these fields.
     */
    private PasswordEditDialogFragment passwordEdit;
    private ExitDialogFragment exit;
    private BindEmailDialogFragment bindEmail;


    @Override
    protected void initViews(Bundle onSaveInstanceState) {
    }

    @Override
    protected void initTitle() {
        TextView title = (TextView) findViewById(R.id.t_title) ;
        title.setText(R.string.my_setting);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_my_setting;
    }
    private TextView password_lost ;

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.my_setting_message://消息通知
			showActivity(MsgNotifyAcitivity.class);
			break;
		case R.id.my_setting_password_edit://设置/修改密码
            if(passwordEdit == null){
                passwordEdit = new PasswordEditDialogFragment() ;
            }
            passwordEdit.show(getFragmentManager() , passwordEdit.getClass().getName());
			break ;
		case R.id.my_setting_password_lost://密码找回
                showActivity(FindPassActivity.class);
            break ;
		case R.id.my_setting_update://版本更新
			// Without a bound service the click does nothing, so no loading dialog is left waiting
			// for a callback.
			if(serviceHelper != null && serviceHelper.isServiceBond()){
				loadingDialog = SpotsDialog.show(this, true, null);
				serviceHelper.checkUpdate(UrlBuildUtil.checkUpdate(AndroidVersionUtil.getVersionCode(this) + ""));
			}
			break ;
		case R.id.my_setting_about://关于界面
			showActivity(AboutActivity.class);
			break ;
		case R.id.my_setting_feed_back://意见反馈界面
			showActivity(FeedBackActivity.class);
			break ;
		case R.id.my_setting_exit://退出按钮
            if(exit == null){
                exit = new ExitDialogFragment() ;
            }
            exit.show(getFragmentManager() , exit.getClass().getName());
			break ;

        /*下面的都是对话框上的事件*/
        case R.id.bind_email_cancle://绑定邮箱界面
            bindEmail.dismiss();
            showToast("您点击了取消");
            break;

        case R.id.bind_email_sure://确定
            bindEmail.dismiss();
            showToast("您点击了确定");
            break;

        case R.id.password_edit_cancle://修改密码取消按钮
            passwordEdit.dismiss();
            showToast("您点击了取消");
            break;

        case R.id.password_edit_sure://修改密码确定按钮
            passwordEdit.dismiss();
            // The confirm button always dismisses the dialog, but the toast appears only when
            // passwordSetted is true.
            if(passwordSetted){
                showToast("您点击了确定");
            }
            break;

        case R.id.exit_sure://确定退出
            exit.dismiss();
            showToast("您点击了确定");
            break;

        case R.id.exit_cancle://取消
            exit.dismiss();
            showToast("您点击了取消");
            break;

		default:
        	// Any other id reaching this listener shows its numeric value in a toast.
        	showToast("您点击了按钮:" + v.getId());
			break;
		}
    }

    /**
     * Shows the reused password dialog only when passwordSetted is true, and otherwise does
     * nothing.
     */
    private void passwordEdit() {
        if(passwordSetted){
            //密码修改界面
            if(passwordEdit == null){
                passwordEdit = new PasswordEditDialogFragment() ;
            }
            passwordEdit.show(getFragmentManager() , passwordEdit.getClass().getName());
        }
    }

    private void updateOrNot(UpdateBean updateBean) {
        // 判断是否需要更新，以及是否强制更新
        try {
            // A null mustUpdate skips the parse and goes to the no-update toast. A versionCode
            // that is not an integer throws NumberFormatException, which is only printed, so
            // neither dialog nor toast appears. Example: server versionCode "12" against installed
            // 11 with mustUpdate "0" starts the download directly, any other mustUpdate shows the
            // dialog, and "11" shows the no-update toast.
            if (updateBean.getMustUpdate() !=null && Integer.valueOf(updateBean.getVersionCode()) > AndroidVersionUtil
                    .getVersionCode(getBaseContext())) {
                if ("0".equals(updateBean.getMustUpdate()))
                    startDownLoad(updateBean);
                else
                    createUpdateDialog(updateBean);
            }else{
                //弹出提示不需要更新的提示
                JinXinToast.showToast(getBaseContext(),
                        getResources().getString(R.string.no_need_update),
                        2500);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建可以下载更新的对话框
     *
     */
    private void createUpdateDialog(final UpdateBean updateBean) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("系统更新消息");
        builder.setMessage(updateBean.getUpdateLog());
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDownLoad(updateBean);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        CustomDialog dialog = builder.create();
        // Back presses and outside touches are disabled, so the dialog closes only through its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * 开启下载activity
     *
     */
    private void startDownLoad(UpdateBean updateBean) {
        // The download activity receives the URL under updateUrl and the mustUpdate value under
        // must_update, and it is started from the base context.
        Bundle bundle = new Bundle();
        bundle.putString("updateUrl", updateBean.getDownloadUrl());
        bundle.putString("must_update", updateBean.getMustUpdate());
        UICommon.INSTANCE.showActivity(getBaseContext(),
                DownLoadDialogActivity.class, bundle);
    }
    @Override
    public void imServiceHelperCallback(ResultData retObj) {
        super.imServiceHelperCallback(retObj);
        if(retObj != null){
            int msgId = retObj.getMsgId() ;
            int methodId = retObj.getApiId() ;
            if(msgId == 8449){//rest请求成功
                // apiId 17 is the update check: the loading dialog closes before the bean is read,
                // and a ret other than 0 ends here with no message.
                if(methodId == 17){//检查更新
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    UpdateBean updateBean = (UpdateBean) retObj.getData();
                    if (updateBean.getRet()==0){
                        updateOrNot(updateBean);
                    }
                }
            }else if(msgId == 8450){
                // On msgId 8450 only the loading dialog is closed, with no other feedback.
                if(loadingDialog != null){
                    loadingDialog.dismiss();//请求失败，取消对话框出现
                }
            }
        }

    }
}
