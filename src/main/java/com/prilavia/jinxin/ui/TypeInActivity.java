/*
 * Shows one text field for a value another screen asks for, fills it with the current value and
 * returns what is typed. initViews reads the extras and sets the title, hint, input type and
 * starting text. onClick either ends with no result on the back button, or sets RESULT_TYPE_IN
 * with the text under the same name and ends. Blank text is refused.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.JinXinToast;

/**
 * 输入界面: one value of another screen (nickname, password, password again) typed in a field of
 * its own. Started for a result with "typeInKey" (the name of the value, e.g. "typeInNameKey"),
 * "typeInItemKey" (its label, the title here) and the current value under the name typeInKey
 * gives. The title's 确定 hands the typed text back with result code 5: "typeInKey" again and
 * the text under that name (SignUpActivity, UserInfoActivity). Back hands nothing back.
 */
public class TypeInActivity extends GenericActivity implements View.OnClickListener {

	/**
	 * The result code set when text is handed back; leaving by the back button keeps Android's
	 * default RESULT_CANCELED.
	 */
	public static final int RESULT_TYPE_IN = 5;

	private ImageButton backBtn;
	private TextView titleTv;
	private TextView submitTv;
	private EditText typeInEt;

	private String typeInKey;
	private String itemName;

	@Override
	protected int getContentViewResId() {
		return R.layout.type_in_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		String value = null;
		Bundle extras = getIntent().getExtras();
		// With no extras, typeInKey, itemName and value stay null: the title and hint are empty
		// and nothing is filled in.
		if (extras != null) {
			typeInKey = extras.getString("typeInKey");
			itemName = extras.getString("typeInItemKey");
			if (typeInKey != null) {
				// The current value sits under the name typeInKey gives, not under a fixed key.
				value = extras.getString(typeInKey);
			}
		}

		backBtn = (ImageButton) findViewById(R.id.backIv);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.main_title);
		titleTv.setText(itemName);

		submitTv = (TextView) findViewById(R.id.mainRightTv);
		submitTv.setText(R.string.account_sure);
		submitTv.setVisibility(View.VISIBLE);
		submitTv.setOnClickListener(this);

		typeInEt = (EditText) findViewById(R.id.typeInEt);
		// typeInPassKey, typeInPassAssureKey: a password is not shown as typed
		if (typeInKey != null && typeInKey.startsWith("typeInPass")) {
			// Only keys starting with "typeInPass" hide the text; every other key keeps the
			// layout's input type.
			typeInEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		typeInEt.setHint(itemName);
		if (value != null) {
			typeInEt.setText(value);
			// Puts the cursor after the current value, so typing continues from its end.
			typeInEt.setSelection(value.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.mainRightTv:
			String value = typeInEt.getText().toString();
			// This is only a blank check: the text is handed back untrimmed, spaces included.
			if (TextUtils.isEmpty(value.trim())) {
				JinXinToast.showToast(this, getString(R.string.account_type_in_empty, itemName), 2500);
				break;
			}
			Intent data = new Intent();
			data.putExtra("typeInKey", typeInKey);
			// Sending typeInKey back lets the receiver tell which value the text under that name
			// belongs to.
			data.putExtra(typeInKey, value);
			setResult(RESULT_TYPE_IN, data);
			finish();
			break;
		default:
			break;
		}
	}
}
