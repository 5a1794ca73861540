/*
 * Shows a title-less dialog for the old and new password and passes both button clicks to the
 * hosting activity, which tells them apart by view id.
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

/**
 * 设置/修改密码对话框 of MySettingActivity: the old and the new password. Its buttons
 * (password_edit_cancle, password_edit_sure) are the host's to handle: they are handed to the
 * host's onClick, which closes the dialog; a host that is no click listener gets it closed here.
 */
public class PasswordEditDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title has to be dropped before the inflated layout becomes the dialog's content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_password_edit, container, false);
		view.findViewById(R.id.password_edit_sure).setOnClickListener(this);
		view.findViewById(R.id.password_edit_cancle).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity host = getActivity();
		// Without a listening host, either button only closes the dialog, and the typed passwords
		// are not read here.
		if (host instanceof View.OnClickListener) {
			((View.OnClickListener) host).onClick(v);
		} else {
			dismiss();
		}
	}
}
