/*
 * Lets the user publish a stock "out" entry for the stock passed in the launching intent. The
 * confirm click checks the price and the comment, shows a loading dialog, and sends an outStock
 * request through serviceHelper. The reply arrives in imServiceHelperCallback, which dismisses the
 * dialog; on success it announces the entry through IMManager, returns result 1 and closes. Typing
 * in the code field shows or hides the delete control and the suggestion list through a
 * TextWatcher.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.StockCodeAdapter;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.OutStockBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockCodeItem;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class StockDcActivity extends GenericActivity implements View.OnFocusChangeListener, View.OnClickListener {

	private EditText codeEditText;

	private EditText priceEditText;

	private EditText nameEditText;

	private EditText commentEditText;

	private Spinner codeSpinner;

	private View dcStockDeleteLayout;

	private StockCodeAdapter codeAdapter;

	private ListView codeListView;

	private ListView codeListView2;

	private ImageButton drStockState;

	private PopupWindow popupWindow;

	/**
	 * Flipped on each click of the dcStockState button, and it decides which of the two state
	 * drawables that button shows.
	 */
	boolean stock_state_jishi = true;

	/**
	 * bid defaults to 0 when the intent has no "stockBid" extra.
	 */
	private int bid;
	private String stockCode;
	private String stockName;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_stock_dc;
	}

	/**
	 * Extras are read before the TextWatcher is attached, so setting the code from the intent does
	 * not open the suggestion list or show the delete layout.
	 */
	@Override
	protected void initViews(Bundle bundle) {
		codeEditText = (EditText) findViewById(R.id.stock_dc_Code);
		priceEditText = (EditText) findViewById(R.id.dcStockPrice);
		nameEditText = (EditText) findViewById(R.id.dcStockName);
		commentEditText = (EditText) findViewById(R.id.dcStockComment);
		Intent stockIntent = getIntent();
		this.bid = stockIntent.getIntExtra("stockBid", 0);
		this.stockName = stockIntent.getStringExtra("stockName");
		this.stockCode = stockIntent.getStringExtra("stockCode");
		if (stockCode == null) {
			codeEditText.setText("");
		} else {
			codeEditText.setText(stockCode);
		}
		dcStockDeleteLayout = findViewById(R.id.stock_dc_DeleteLayout);
		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				log("dcStockCode", "" + s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				log("beforeTextChanged", "" + s.toString());
			}

			// Non-empty text shows the delete layout and the list, then pulls focus back to the
			// code field so typing continues there; empty text hides both.
			@Override
			public void afterTextChanged(Editable s) {
				log("afterTextChanged", "" + s.toString());
				if (s.length() > 0) {
					dcStockDeleteLayout.setVisibility(View.VISIBLE);
					showCodeListView(s);
					codeEditText.requestFocus();
					codeEditText.requestFocusFromTouch();
				} else {
					dcStockDeleteLayout.setVisibility(View.GONE);
					dismissCodeListView();
				}
			}
		});

		codeListView = (ListView) findViewById(R.id.stock_code_listView);
		codeListView2 = (ListView) findViewById(R.id.stock_code_listView2);

		// A tap on a row of either list only hides both lists; the tapped position is not used.
		codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissCodeListView();
			}
		});

		codeListView2.setDivider(null);
		codeListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissCodeListView();
			}
		});

	}

	/**
	 * The rows do not depend on s: each call builds a new adapter over seven default StockCodeItem
	 * objects. Only the second list is made visible.
	 */
	protected void showCodeListView(Editable s) {
		List<StockCodeItem> stockCodes = new ArrayList<StockCodeItem>();
		for (int i = 0; i < 7; i++) {
			stockCodes.add(new StockCodeItem());
		}
		StockCodeAdapter adapter2 = new StockCodeAdapter(this, stockCodes);
		codeListView2.setAdapter(adapter2);
		codeListView2.setDivider(null);
		codeListView2.setFastScrollEnabled(true);
		codeListView2.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both lists, whichever one is showing.
	 */
	protected void dismissCodeListView() {
		codeListView.setVisibility(View.GONE);
		codeListView2.setVisibility(View.GONE);
	}

	/**
	 * Both the 8449 and 8450 branches dismiss the loading dialog opened by onClick; the 8449
	 * branch then handles the reply by apiId.
	 */
	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if (resultData != null) {
			int msgId = resultData.getMsgId();
			int apiId = resultData.getApiId();
			switch (msgId) {
			case 8449:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (apiId == 32) {
					OutStockBean outStockBean = (OutStockBean) resultData.getData();
					// A ret of 0 means success, 100100 gets the already-exists toast, and any
					// other ret or a null bean gets the failure toast.
					if (outStockBean != null && outStockBean.getRet() == 0) {
						IMManager.instance().publishStockSendRequest(1L, 0L, outStockBean.getId(), outStockBean.getOp_id());
						JinXinToast.showToast(this, R.string.publishStockDcSuccess, 2500);
						// Result code 1 is set before finish so the launching screen receives it.
						setResult(1);
						finish();
					} else if (outStockBean != null && outStockBean.getRet() == 100100) {
						JinXinToast.showToast(this, R.string.dataAlreadyExists, 2500);
					} else {
						JinXinToast.showToast(this, R.string.publishStockDcFailed, 2500);
					}
				} else if (apiId == 48) {
					// A ret of 0 writes the returned price into the price field. A null bean or
					// any ret other than 0, 100100 and 103001 is ignored with no message.
					CheckStockCodeMobileBean checkStockCodeMobileBeans = (CheckStockCodeMobileBean) resultData.getData();
					if (checkStockCodeMobileBeans != null && checkStockCodeMobileBeans.getRet() == 0) {
						priceEditText.setText(checkStockCodeMobileBeans.getPrice());
					} else if (checkStockCodeMobileBeans != null && checkStockCodeMobileBeans.getRet() == 100100) {
						JinXinToast.showToast(this, R.string.dataExists, 2500);
					} else if (checkStockCodeMobileBeans != null && checkStockCodeMobileBeans.getRet() == 103001) {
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
		default:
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
			// The checks run in order and the first failure toasts and breaks out, so no request
			// is sent: price present, numeric within 0..1000, comment present, comment at most 400
			// characters.
			if (priceEditText.getText() == null || "".equals(priceEditText.getText().toString())) {
				JinXinToast.showToast(this, "请填写调出价格", 2500);
				break;
			}
			try {
				// Prices from 0 to 1000, decimals such as "12.5" included, pass; text that does
				// not parse as a number is refused with the same toast.
				double price = Double.valueOf(priceEditText.getText().toString());
				// The bounds are inclusive: "1000" passes, while "1000.01" and "-1" are refused.
				if(price<0||price>1000){
					JinXinToast.showToast(this, "股票价格不合理，请检验", 2500);
					break;
				}
			} catch (Exception e) {
				JinXinToast.showToast(this, "股票价格不合理，请检验", 2500);
				break;
			}
			if (commentEditText.getText() == null || "".equals(commentEditText.getText().toString())) {
				JinXinToast.showToast(this, "请填写调出原因", 2500);
				break;
			}
			// Length counts characters, so 400 passes and 401 is refused.
			if (commentEditText.getText().length() > 400) {
				JinXinToast.showToast(this, "调出原因需小于400字", 2500);
				break;
			}
			// The dialog stays up until imServiceHelperCallback dismisses it.
			loadingDialog = SpotsDialog.show(this, true, null);
			// The stock is sent as name followed by the code in parentheses, e.g. "ABC(600000)". A
			// missing extra is concatenated as "null".
			serviceHelper.outStock(UrlBuildUtil.outStock(), UrlBuildUtil.outStock(StudioCacheImp.instance().getRoomId(), UserCacheImp.instance().getUserId(),
					 bid,  stockName + "(" + stockCode + ")",priceEditText.getText().toString(), commentEditText.getText().toString(), UserPermissionCacheImp
					.instance().getUserPermission(this.getApplicationContext()).getServerToken()));
			break;
		case R.id.stock_dc_DeleteButton:
		case R.id.stock_dc_DeleteLayout:
			// Clearing the text fires the watcher, which hides the delete layout and both lists.
			codeEditText.setText("");
			codeEditText.setFocusable(true);
			codeEditText.requestFocus();
			break;
		case R.id.dcStockState:
			stock_state_jishi = stock_state_jishi ? false : true;
			((ImageButton) view).setImageResource(stock_state_jishi ? R.drawable.stock_state_jishi : R.drawable.stock_state_guadan);
			break;
		}
	}
}
