/*
 * Lets the user publish a stock "in" entry through an addBill request. When the code field loses
 * focus holding a new six-character code, a checkStockCodeMobile lookup is sent, and its reply
 * fills the name and price fields. The confirm click checks every field, shows a loading dialog,
 * and sends addBill with the VIP level held in selectedVipLevelInt. The level is picked in
 * VipSelectDialogFragment2 and is stored when onItemSelect runs. imServiceHelperCallback dismisses
 * the dialog and handles both replies by apiId.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AddBillBean;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SelectBean;
import com.prilavia.jinxin.bean.VipBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.i.IDialogSelect;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.ui.fragment.VipSelectDialogFragment;
import com.prilavia.jinxin.ui.fragment.VipSelectDialogFragment2;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class StockDrActivity extends GenericActivity implements View.OnClickListener, View.OnFocusChangeListener,IDialogSelect {


	private EditText codeEditText;

	private EditText nameEditText;

	private EditText priceEditText;

	private EditText commentEditText;

	private EditText comment;

	private View drStockLevelLayout;

	private View drStockDeleteLayout;

	private ImageButton drStockState;

	private TextView levelTextView;

	// 股票代码
	private String stockCode = "";
	// 是否即时
	boolean stock_state_jishi = true;

	/** 股票等级选择对话框 */
	private VipSelectDialogFragment vipSelect;
	/** 选择股票等级的index */
	int vipSelectIndex = -1;
	/** 选择股票等级 的等级值 */
	int selectedVipLevelInt = VipBean.VISITOR.getVipLevel();

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_stock_dr;
	}

	/**
	 * Binds the views, attaches the code watcher and registers this activity as the focus listener
	 * that drives the code lookup.
	 */
	@Override
	protected void initViews(Bundle bundle) {
		levelTextView = (TextView) findViewById(R.id.stock_dr_LevelTv);
		codeEditText = (EditText) findViewById(R.id.stock_dr_Code);
		nameEditText = (EditText) findViewById(R.id.stock_dr_Name);
		priceEditText = (EditText) findViewById(R.id.stock_dr_Price);
		commentEditText = (EditText) findViewById(R.id.stock_dr_Comment);
		drStockLevelLayout = findViewById(R.id.drStockLevelLayout);
		drStockDeleteLayout = findViewById(R.id.stock_dr_DeleteLayout);
		// Each callback also shows a toast, so a single keystroke produces three toasts.
		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				log("drStockCode", "" + s.toString());
				showToast("drStockCodeon:"+s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				log("beforeTextChanged", "" + s.toString());
				showToast("drStockCodebefore:"+s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				log("afterTextChanged", "" + s.toString());
				if (s.length() > 0) {
					drStockDeleteLayout.setVisibility(View.VISIBLE);
				} else {
					drStockDeleteLayout.setVisibility(View.GONE);
				}
				showToast("drStockCodeafter:"+s.toString());
			}
		});
		codeEditText.setOnFocusChangeListener(this);
		// The delete layout starts visible even while the code is empty, until the first text
		// change hides it.
		drStockDeleteLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		// Both the 8449 and 8450 branches dismiss the loading dialog; only 8449 goes on to read
		// the reply.
		super.imServiceHelperCallback(resultData);
		if (resultData != null) {
			int msgId = resultData.getMsgId();
			int apiId = resultData.getApiId();
			switch (msgId) {
			case 8449:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (apiId == 31) {
					AddBillBean addBillBean = (AddBillBean) resultData.getData();
					if (addBillBean != null && addBillBean.getRet() == 0) {
						// Any exception from the IM publish is swallowed, so the success toast and
						// finish still happen.
						try {
							IMManager.instance().publishStockSendRequest(1L, addBillBean.getT(), addBillBean.getId(),addBillBean.getOp_id());
						} catch (Exception e) {
						}
						JinXinToast.showToast(this, R.string.publishStockDrSuccess, 2500);
						finish();
					} else if(addBillBean != null && addBillBean.getRet() == 100100) {
						JinXinToast.showToast(this, R.string.dataAlreadyExists, 2500);
					} else {
						JinXinToast.showToast(this, R.string.publishStockDrFailed, 2500);
					}
				} else if (apiId == 48) {
					CheckStockCodeMobileBean checkStockCodeMobileBeans = (CheckStockCodeMobileBean) resultData.getData();
					// A ret of 0 fills both name and price from the lookup. A null bean or an
					// unlisted ret changes nothing and shows nothing.
					if (checkStockCodeMobileBeans != null && checkStockCodeMobileBeans.getRet() == 0) {
						nameEditText.setText(checkStockCodeMobileBeans.getName());
						priceEditText.setText(checkStockCodeMobileBeans.getPrice());
					} else if(checkStockCodeMobileBeans != null && checkStockCodeMobileBeans.getRet() == 100100) {
						JinXinToast.showToast(this, R.string.dataExists, 2500);
					} else if(checkStockCodeMobileBeans != null && checkStockCodeMobileBeans.getRet() == 103001) {
						JinXinToast.showToast(this, R.string.dataNotExists, 2500);
					}
				}
				break;
			case 8450:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.stock_dr_Code:
			// A lookup needs four things: focus was lost, the field is non-empty, and the text
			// differs from the last looked-up stockCode. For example, leaving "600000" twice sends
			// one request.
			if (!hasFocus && codeEditText.getText() != null && !"".equals(codeEditText.getText().toString()) && !stockCode.equals(codeEditText.getText().toString())) {
				// A wrong length toasts without updating stockCode, so leaving the field again
				// retries the check.
				if (codeEditText.getText().length() != 6) {
					JinXinToast.showToast(this, "请填写股票长度有误", 2500);
					break;
				}
				// stockCode is updated before the reply arrives, so a failed lookup is not resent
				// for the same code.
				stockCode = codeEditText.getText().toString();
				serviceHelper.checkStockCodeMobile(UrlBuildUtil.checkStockCodeMobile(codeEditText.getText().toString(), StudioCacheImp.instance().getRoomId()), null);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.t_return:
			finish();
			break;
		case R.id.t_sure:
			// The checks stop at the first failure with a toast: code present and exactly six
			// characters, name present, price numeric within 0..1000 inclusive, comment present
			// and at most 400 characters.
			if (codeEditText.getText() == null || "".equals(codeEditText.getText().toString())) {
				JinXinToast.showToast(this, "请填写股票代码", 2500);
				break;
			}
			if (codeEditText.getText().length() != 6) {
				JinXinToast.showToast(this, "请填写股票长度有误", 2500);
				break;
			}
			if (nameEditText.getText() == null || "".equals(nameEditText.getText().toString())) {
				JinXinToast.showToast(this, "请填写股票名称", 2500);
				break;
			}
			if (priceEditText.getText() == null || "".equals(priceEditText.getText().toString())) {
				JinXinToast.showToast(this, "请填写股票价格", 2500);
				break;
			}
			// Prices from 0 to 1000, decimals such as "9.8" included, pass; text that does not
			// parse as a number is refused with the same toast.
			try {
				double price = Double.valueOf(priceEditText.getText().toString());
				if(price<0||price>1000){
					JinXinToast.showToast(this, "股票价格不合理，请检验", 2500);
					break;
				}
			} catch (Exception e) {
				JinXinToast.showToast(this, "股票价格不合理，请检验", 2500);
				break;
			}
			if (commentEditText.getText() == null || "".equals(commentEditText.getText().toString())) {
				JinXinToast.showToast(this, "请填写股票点评", 2500);
				break;
			}
			if (commentEditText.getText().length() > 400) {
				JinXinToast.showToast(this, "股票点评应小于400字", 2500);
				break;
			}
			loadingDialog = SpotsDialog.show(this, true, null);
			// The level is sent as a decimal string. If nothing was chosen, it is the VISITOR
			// level set in the field initializer.
			serviceHelper.addBill(UrlBuildUtil.addBill(), UrlBuildUtil.addBill(StudioCacheImp.instance().getRoomId(), codeEditText.getText().toString(), nameEditText.getText().toString(), priceEditText
					.getText().toString(), String.valueOf(selectedVipLevelInt), commentEditText.getText().toString(), UserCacheImp.instance().getUserId(), 
					1, 1, UserPermissionCacheImp
					.instance().getUserPermission(this.getApplicationContext()).getServerToken()));
			break;
		case R.id.stock_dr_LevelTv:
		case R.id.stock_dr_LevelLayout:
			// The dialog fragment is created once and reused on later clicks.
			if (vipSelect == null) {
				vipSelect = new VipSelectDialogFragment2();
			}
			vipSelect.show(getFragmentManager(), vipSelect.getClass().getName());
			break;
		case R.id.stock_dr_DeleteButton:
		case R.id.stock_dr_DeleteLayout:
			// Setting empty text fires the watcher, which hides the delete layout.
			codeEditText.setText("");
			codeEditText.setFocusable(true);
			codeEditText.requestFocus();
			showToast("删除成功");
			break;
		case R.id.stock_dr_State:
			// The state flag flips on each click and picks both the drawable and the toast text.
			stock_state_jishi = stock_state_jishi ? false : true;
			((ImageButton) view).setImageResource(stock_state_jishi ? R.drawable.stock_state_jishi : R.drawable.stock_state_guadan);
			showToast(stock_state_jishi ? "即时" : "挂单");
			break;
		}
	}

	/**
	 * selectBean is cast to VipBean, so the selector must pass VipBean items. The order, the level
	 * and the displayed name are updated together.
	 */
	@Override
	public void onItemSelect(int order, SelectBean selectBean) {
		showToast("您选择了" + selectBean.getName());
		vipSelectIndex = order;
		selectedVipLevelInt = ((VipBean) selectBean).getVipLevel();
		levelTextView.setText(selectBean.getName());
	}

	/**
	 * Returns -1 until onItemSelect has run, and the last chosen order after that.
	 */
	@Override
	public int getSelectIndex() {
		return vipSelectIndex;
	}
}
