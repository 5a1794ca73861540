/*
 * Lets the user turn new-message notifications, their sound and their shake on or off, each stored
 * through MessageNotifyUtil under its own key. initViews loads the three saved values into the
 * switches, onCheckedChanged writes each change back, and the back button closes the screen.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.widget.SwitchButton;

/**
 * 消息通知页面
 */

public class MsgNotifyAcitivity extends GenericActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private SwitchButton newMsgNotifySwitch, newMsgSoundSwitch,
			newMsgShakeSwitch;
	private ImageButton backIv;
	private TextView title;

	@Override
	protected int getContentViewResId()
	{
		return R.layout.msg_notify_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState)
	{
		title = (TextView) findViewById(R.id.main_title);
		backIv = (ImageButton) findViewById(R.id.backIv);
		newMsgNotifySwitch = (SwitchButton) findViewById(R.id.newMsgNotifySwitch);
		newMsgSoundSwitch = (SwitchButton) findViewById(R.id.newMsgSoundSwitch);
		newMsgShakeSwitch = (SwitchButton) findViewById(R.id.newMsgShakeSwitch);

		backIv.setVisibility(View.VISIBLE);
		title.setText(R.string.settingMsg);

		backIv.setOnClickListener(this);

		// The listeners are attached before the saved states are applied below.
		newMsgNotifySwitch.setOnCheckedChangeListener(this);
		newMsgSoundSwitch.setOnCheckedChangeListener(this);
		newMsgShakeSwitch.setOnCheckedChangeListener(this);

		// 设置开关状态
		newMsgNotifySwitch.setChecked(MessageNotifyUtil.getNotifySetting(this,
				"newMsgNotifyKey"));
		newMsgSoundSwitch.setChecked(MessageNotifyUtil.getNotifySetting(this,
				"newSoundMsgNotifyKey"));
		newMsgShakeSwitch.setChecked(MessageNotifyUtil.getNotifySetting(this,
				"newShakeMsgNotifyKey"));

	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.newMsgNotifySwitch:
				MessageNotifyUtil.setNotifyMsgInfo(MsgNotifyAcitivity.this,
						"newMsgNotifyKey", isChecked);
				// Turning the main switch off also unchecks sound and shake; if they were on,
				// those calls come back through this method and store false under their own keys.
				// Turning the main switch back on does not restore them.
				if (!isChecked)
				{
					newMsgSoundSwitch.setChecked(false);
					newMsgShakeSwitch.setChecked(false);
				}
				break;
			case R.id.newMsgSoundSwitch:
				MessageNotifyUtil
						.setNotifyMsgInfo(MsgNotifyAcitivity.this,
								"newSoundMsgNotifyKey",
								isChecked);
				break;
			case R.id.newMsgShakeSwitch:
				MessageNotifyUtil.setNotifyMsgInfo(MsgNotifyAcitivity.this,
						"newShakeMsgNotifyKey", isChecked);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.backIv:
				finish();
				break;

			default:
				break;
		}
	}

}
