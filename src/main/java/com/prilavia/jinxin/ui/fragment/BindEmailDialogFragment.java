/*
 * Shows a title-less dialog for entering an e-mail address and passes both of its buttons' clicks
 * to the hosting activity, which tells them apart by view id.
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
 * 绑定邮箱对话框 of MySettingActivity: the e-mail address. Its buttons (bind_email_cancle,
 * bind_email_sure) are the host's to handle: they are handed to the host's onClick, which closes
 * the dialog; a host that is no click listener gets it closed here.
 */
public class BindEmailDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title bar is dropped before the inflated layout is returned as the dialog's content,
		// which is when requestWindowFeature has to be called.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_bind_email, container, false);
		view.findViewById(R.id.bind_email_sure).setOnClickListener(this);
		view.findViewById(R.id.bind_email_cancle).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity host = getActivity();
		// With no listening host, either button only closes the dialog, and the entered address is
		// not used here.
		if (host instanceof View.OnClickListener) {
			((View.OnClickListener) host).onClick(v);
		} else {
			dismiss();
		}
	}
}
