/*
 * Runs the SMS step of password recovery. The phone, the first-step value and the id come from the
 * launching Intent. A tap on the send area asks the bound service for a code, and the service's
 * reply comes back through imServiceHelperCallback. A successful send starts a 120-second
 * countdown on a Timer thread, whose ticks are posted through ButtonHandler to updateButton. The
 * typed code and the code stored from the send reply are then submitted, and a good answer opens
 * ChangePwdActivity with a server token. The send area stays disabled from the tap until a failure
 * reply arrives or the countdown reaches zero.
 */
package com.prilavia.jinxin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SignUpBean;
import com.prilavia.jinxin.bean.SmsCodeBean;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 找回密码-短信页面
 * 
 * 
 */
public class FindPwsSmsActivity extends GenericActivity implements View.OnClickListener {

	private TextView cannotRecieveSms, findPwdSmsCodeSendTv, findPwdSmsCodeSendTime1, findPwdSmsCodeSendTime2,
			findPwdSmsPhoneTv, title;
	private ViewFlipper findPwdSmsCodeSendVf;
	/**
	 * findPwdSmsCodeSendlyout is the tappable send control, and findPwdSmsCodeSendVfLayout is
	 * always shown and hidden together with the countdown flipper.
	 */
	private View findPwdSmsCodeSendlyout, findPwdSmsCodeSendVfLayout;
	private Button findPwdSmsNextStepBtn, findPwdSmsResendBtn;
	/**
	 * smsCode stays null until a successful send reply stores the code from SmsCodeBean, and the
	 * next-step request passes it on as it stands.
	 */
	private String phone, pwd1, smsCode;
	private EditText findPwdSmsCodeEv;
	/**
	 * Comes from the Intent extra with a default of 0, and is forwarded both to the verification
	 * request and to ChangePwdActivity.
	 */
	private int id;
	/**
	 * Carries countdown ticks off the Timer thread; each message has what set to UPDATE_BUTTON and
	 * the seconds left in arg1.
	 */
	private Handler buttonHandler;
	public static final int UPDATE_BUTTON = 0x112;
	private ImageButton backIv;

	@Override
	protected int getContentViewResId() {
		return R.layout.find_pwd_sms_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		findPwdSmsResendBtn = (Button) findViewById(R.id.findPwdSmsResendBtn);
		findPwdSmsNextStepBtn = (Button) findViewById(R.id.findPwdSmsNextStepBtn);
		findPwdSmsResendBtn = (Button) findViewById(R.id.findPwdSmsResendBtn);
		findPwdSmsPhoneTv = (TextView) findViewById(R.id.findPwdSmsPhoneTv);
		findPwdSmsCodeEv = (EditText) findViewById(R.id.findPwdSmsCodeEv);
		findPwdSmsCodeSendTv = (TextView) findViewById(R.id.findPwdSmsCodeSendTv);
		cannotRecieveSms = (TextView) findViewById(R.id.cannotRecieveSms);
		findPwdSmsCodeSendVf = (ViewFlipper) findViewById(R.id.findPwdSmsCodeSendVf);
		findPwdSmsCodeSendlyout = findViewById(R.id.findPwdSmsCodeSendlyout);
		findPwdSmsCodeSendTime1 = (TextView) findViewById(R.id.findPwdSmsCodeSendTime1);
		findPwdSmsCodeSendTime2 = (TextView) findViewById(R.id.findPwdSmsCodeSendTime2);
		findPwdSmsCodeSendVfLayout = findViewById(R.id.findPwdSmsCodeSendVfLayout);
		backIv = (ImageButton) findViewById(R.id.backIv);
		title = (TextView) findViewById(R.id.main_title);

		// The extras are read once here; phone and pwd1 feed the send request, and phone is also
		// displayed and later passed on as the account.
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		pwd1 = intent.getStringExtra("pwd1");
		id = intent.getIntExtra("id", 0);

		cannotRecieveSms.setText(Html.fromHtml("<u>收不到短信?</u>"));
		findPwdSmsPhoneTv.setText(phone);
		title.setText("找回密码");
		backIv.setVisibility(View.VISIBLE);
		// Both animations push to the left, so each countdown tick slides the new number in.
		findPwdSmsCodeSendVf.setInAnimation(getApplicationContext(), R.anim.push_left_in);
		findPwdSmsCodeSendVf.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
		cannotRecieveSms.setOnClickListener(this);
		findPwdSmsNextStepBtn.setOnClickListener(this);
		findPwdSmsResendBtn.setOnClickListener(this);
		findPwdSmsCodeSendlyout.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// Built with no Looper argument on the thread running initViews, so ticks sent from the
		// Timer thread are handled on that thread's looper.
		buttonHandler = new ButtonHandler(this);
	}

	/**
	 * Forwards only UPDATE_BUTTON messages to updateButton, passing arg1 as the seconds left; any
	 * other message code is ignored.
	 */
	private static class ButtonHandler extends Handler {
		FindPwsSmsActivity tActivity;

		public ButtonHandler(FindPwsSmsActivity tActivity) {
			this.tActivity = tActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_BUTTON) {
				tActivity.updateButton(msg.arg1);
			}

		}
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if (resultData != null) {
			int msgId = resultData.getMsgId();
			int apiId = resultData.getApiId();
			// Replies with this msgId carry a bean whose type depends on apiId: SmsCodeBean for
			// the send request and SignUpBean for the verification request.
			if (msgId == 8449) {
				if (apiId == 45) {// 发送短信验证码
					SmsCodeBean bean = (SmsCodeBean) resultData.getData();
					// A ret of 0 counts as success, and a null bean falls through to the failure
					// branch.
					if (bean != null && bean.getRet() == 0) {
						findPwdSmsCodeSendVf.setVisibility(View.VISIBLE);
						findPwdSmsCodeSendVfLayout.setVisibility(View.VISIBLE);
						findPwdSmsCodeSendTv.setVisibility(View.GONE);
						// The first tick arrives about two seconds after this, because the Timer
						// waits 1000 ms and then each pass sleeps another 1000 ms before sending.
						findPwdSmsCodeSendTime1.setText("120");
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// Sends 120 ticks, from 119 down to 0; an interrupt only cuts that
								// pass's sleep short, so the tick is still sent and the loop still
								// finishes.
								for (int i = 119; i >= 0; i--) {
									Message msg = buttonHandler.obtainMessage();
									msg.what = UPDATE_BUTTON;
									msg.arg1 = i;
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									buttonHandler.sendMessage(msg);
								}
							}
						}, 1000);
						smsCode = bean.getSmsCode();
						JinXinToast.showToast(this, "验证码获取成功", 2500);
					} else {
						// Keeps the default text unless the bean supplies a non-empty message of
						// its own.
						String msg = "验证码获取失败";
						if (bean != null) {
							String tempMsg = bean.getMsg();
							if (!TextUtils.isEmpty(tempMsg)) {
								msg = tempMsg;
							}
						}
						// Re-enables the send control that onClick disabled and goes back to the
						// plain send label.
						findPwdSmsCodeSendlyout.setEnabled(true);
						findPwdSmsCodeSendlyout.setClickable(true);
						findPwdSmsCodeSendlyout.setFocusable(true);
						findPwdSmsCodeSendVf.setVisibility(View.GONE);
						findPwdSmsCodeSendVfLayout.setVisibility(View.GONE);
						findPwdSmsCodeSendTv.setVisibility(View.VISIBLE);
						JinXinToast.showToast(this, msg, 2500);
					}
				} else if (apiId == 46) {// 第二步确认验证码修改密码
					SignUpBean bean = (SignUpBean) resultData.getData();
					if (bean != null && bean.getRet() == 0) {
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						// The bean's code is forwarded as serverToken, and finish removes this
						// screen so that going back does not return here.
						bundle.putString("serverToken", bean.getCode());
						bundle.putString("account", phone);
						UICommon.INSTANCE.showActivity(this, ChangePwdActivity.class, bundle);
						finish();
					} else {
						JinXinToast.showToast(this, "验证失败", 2500);
					}
				}
			} else if (msgId == 8450) {
				// A failed request of either kind resets the send control the same way a refused
				// send does.
				findPwdSmsCodeSendlyout.setEnabled(true);
				findPwdSmsCodeSendlyout.setClickable(true);
				findPwdSmsCodeSendlyout.setFocusable(true);
				findPwdSmsCodeSendVf.setVisibility(View.GONE);
				findPwdSmsCodeSendVfLayout.setVisibility(View.GONE);
				findPwdSmsCodeSendTv.setVisibility(View.VISIBLE);
				JinXinToast.showToast(this, "请求失败", 2500);
			}
		}

	}

	/**
	 * Runs once per tick on the handler's thread. Even values go to findPwdSmsCodeSendTime1 and
	 * odd values to findPwdSmsCodeSendTime2, so the two alternate: 120 is preset in Time1, 119
	 * lands in Time2, and 118 goes back to Time1. At 0 the flipper is hidden instead of advanced,
	 * both texts are cleared and the send control is re-enabled.
	 */
	public void updateButton(int arg) {
		if (arg % 2 == 0) {
			findPwdSmsCodeSendTime1.setText(arg + "");
		} else {
			findPwdSmsCodeSendTime2.setText(arg + "");
		}

		if (arg == 0) {
			findPwdSmsCodeSendlyout.setEnabled(true);
			findPwdSmsCodeSendlyout.setClickable(true);
			findPwdSmsCodeSendlyout.setFocusable(true);
			findPwdSmsCodeSendVf.setVisibility(View.GONE);
			findPwdSmsCodeSendVfLayout.setVisibility(View.GONE);
			findPwdSmsCodeSendTv.setVisibility(View.VISIBLE);
			findPwdSmsCodeSendTime1.setText("");
			findPwdSmsCodeSendTime2.setText("");
		} else {
			findPwdSmsCodeSendVf.showNext();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.findPwdSmsCodeSendlyout:
			// Nothing is sent unless the helper exists and reports the service bound, and the
			// control is disabled only after a send is issued, so it stays tappable when the
			// service is unavailable.
			if (serviceHelper != null && serviceHelper.isServiceBond()) {
				serviceHelper.sendSmsCoe(UrlBuildUtil.sendSmsCode(),
						UrlBuildUtil.sendSmsCode(phone, pwd1, "2"));
				findPwdSmsCodeSendlyout.setEnabled(false);
				findPwdSmsCodeSendlyout.setClickable(false);
				findPwdSmsCodeSendlyout.setFocusable(false);
			}
			break;
		case R.id.cannotRecieveSms:
			CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("收不到短信?")
					.setMessage("请检查您的手机号是否正确,\n您的手机是否安装了短信拦截软件!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CustomDialog customDialog = builder.create();
			// The dialog can be closed only with its confirm button.
			customDialog.setCancelable(false);
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.show();

			break;
		case R.id.findPwdSmsNextStepBtn:
			// An empty code is rejected here and no request is made.
			if (findPwdSmsCodeEv.getText() == null || "".equals(findPwdSmsCodeEv.getText().toString())) {
				JinXinToast.showToast(this, "请输入验证码", 2500);
				return;
			}

			// As with sending, the request is skipped without any message when the service is not
			// bound.
			if (serviceHelper != null && serviceHelper.isServiceBond()) {
				serviceHelper.findPwd2(
						UrlBuildUtil.findPwd2(),
						UrlBuildUtil.findPwd2(String.valueOf(id), findPwdSmsCodeEv.getText().toString(), phone,
								smsCode, "2"));

			}

			break;
		}

	}
}
