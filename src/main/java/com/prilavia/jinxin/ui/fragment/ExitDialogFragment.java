/*
 * Shows a title-less logout confirmation. On the confirm button it logs out through
 * ExitDialog.logout first. It then passes the click of either button to the hosting activity, or
 * closes the dialog itself when the host does not listen.
 */
package com.prilavia.jinxin.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.widget.DialogFragment;
import com.prilavia.jinxin.widget.ExitDialog;

/**
 * 退出登录确认框 of MySettingActivity. 确定 (exit_sure) logs out as the settings tabs' ExitDialog
 * does: what logging in cached is cleared and the app goes on as a visitor. Both buttons are then
 * handed to the host's onClick, which closes the dialog (MySettingActivity handles exit_sure and
 * exit_cancle); a host that is no click listener gets the dialog closed here.
 */
public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_exit, container, false);
		view.findViewById(R.id.exit_sure).setOnClickListener(this);
		view.findViewById(R.id.exit_cancle).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity host = getActivity();
		if (v.getId() == R.id.exit_sure) {
			// Logout runs before the host's onClick, so the host already sees the logged-out
			// state. It also runs when the host is no click listener.
			ExitDialog.logout(host);
		}
		if (host instanceof View.OnClickListener) {
			((View.OnClickListener) host).onClick(v);
		} else {
			dismiss();
		}
	}
}
