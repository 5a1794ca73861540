/*
 * Lets the user submit the removal of one stock record, identified by the "stockBid" extra, with a
 * price and a written reason. initViews reads the bill id, stock name and code from the launching
 * intent and puts the code in the form. onClick validates the price, then the reason, before it
 * shows a loading dialog and calls serviceHelper.outStock. The server's answer arrives later in
 * imServiceHelperCallback. That method closes the dialog and, on ret 0, publishes an IM message,
 * sets result 1 and finishes.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.OutStockBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

/**
 * 调出股票
 */
public class DcStockActivity extends GenericActivity implements View.OnFocusChangeListener,View.OnClickListener{
	
	/**back*/
	private ImageButton backIi;
	/**title*/
	private TextView title;
	/**提交*/
	private TextView submit;
	/**调出股票代码*/
	private EditText dcStockCode;
	/**调出股票价格*/
	private EditText dcStockPrice;
	/**调出股票理由*/
	private EditText dcStockComment;
	/**股票代码*/
	private String stockCode;
	/**股票名称*/
	private String stockName;
	/**账单ID*/
	private int bid;
	@Override
	protected int getContentViewResId() {
		return R.layout.dc_stock_layout;
	}

	/**
	 * Binds the shared header views (title, back button, right-hand text used as submit) and the
	 * three form fields, then copies the intent extras into fields that onClick reuses when it
	 * builds the outStock request.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		title = (TextView)findViewById(R.id.main_title);
		backIi = (ImageButton) findViewById(R.id.backIv);
		submit = (TextView) findViewById(R.id.mainRightTv);
		title.setText(R.string.dcStock);
		submit.setText(R.string.positive);
		backIi.setVisibility(View.VISIBLE);
		submit.setVisibility(View.VISIBLE);
		dcStockCode = (EditText) findViewById(R.id.dcStockCode);
		dcStockPrice = (EditText) findViewById(R.id.dcStockPrice);
		dcStockComment = (EditText) findViewById(R.id.dcStockComment);
		backIi.setOnClickListener(this);
		submit.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing "stockBid" extra leaves bid at 0, and that 0 is what outStock receives; a
		// missing name or code stays null.
		bid = intent.getIntExtra("stockBid", 0);
		stockName = intent.getStringExtra("stockName");
		stockCode = intent.getStringExtra("stockCode");
		dcStockCode.setText(stockCode);
	}
	/**
	 * super runs first so the base class can do its own handling. For message ids 8449 and 8450
	 * the loading dialog opened in onClick is dismissed. Only 8449 goes on to dispatch by apiId:
	 * 32 carries an OutStockBean and 48 a CheckStockCodeMobileBean.
	 */
	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if(resultData!=null){
            int msgType = resultData.getMsgId();
            int apiId= resultData.getApiId();
            switch (msgType) {
				case 12577:
					break;
				case 8449:
					if(loadingDialog!=null && loadingDialog.isShowing()){
			    		loadingDialog.dismiss();
			    	}
					if(apiId==32){
						OutStockBean  bean = (OutStockBean) resultData.getData();
						if(bean!=null && bean.getRet()==0){
							//发送股票消息
							IMManager.instance().publishStockSendRequest(1, 0, bean.getId(), bean.getOp_id());
							JinXinToast.showToast(DcStockActivity.this, R.string.publishStockDcSuccess,2500);
							setResult(1);
							DcStockActivity.this.finish();
						}else if(bean!=null && bean.getRet()==100100){//已存在
							JinXinToast.showToast(DcStockActivity.this, R.string.dataAlreadyExists,2500);
						}else{
							JinXinToast.showToast(DcStockActivity.this, R.string.publishStockDcFailed,2500);
						}
					}else if(apiId==48){//股票价格
						CheckStockCodeMobileBean stcmBean = (CheckStockCodeMobileBean) resultData.getData();
						// Only ret 0, 100100 and 103001 are acted on; any other code, or a null
						// bean, is ignored without feedback.
						if(stcmBean!=null && stcmBean.getRet()==0){
							dcStockPrice.setText(stcmBean.getPrice());
						}else if(stcmBean!=null && stcmBean.getRet()==100100){//已存在
							JinXinToast.showToast(DcStockActivity.this, R.string.dataExists,2500);
						}else if(stcmBean!=null && stcmBean.getRet()==103001){//不存在
							JinXinToast.showToast(DcStockActivity.this, R.string.dataNotExists,2500);
						}
					}
					break;
				case 8450:
					if(loadingDialog!=null && loadingDialog.isShowing()){
			    		loadingDialog.dismiss();
			    	}
					break;
            }
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backIv:
			this.finish();
			break;
		case R.id.mainRightTv:
			// Checks run in this order: price present, price parses, price within [0, 1000],
			// reason present, reason at most 400 chars. The first failure shows a toast and
			// nothing is sent.
			if(dcStockPrice.getText()!=null && !"".equals(dcStockPrice.getText().toString())){
			 try {
					// For example "12.5" passes, "1000.01" fails the range test, and "abc" throws
					// NumberFormatException, which the catch turns into the same toast.
					double price = Double.valueOf(dcStockPrice.getText().toString());
					if(price<0 || price>1000){
						JinXinToast.showToast(this, "股票价格不合理，请检验",2500);
						return;
					}
			} catch (Exception e) {
				JinXinToast.showToast(this, "股票价格不合理，请检验",2500);
				return;
			}
			if(dcStockComment.getText()!=null && !"".equals(dcStockComment.getText().toString())){
					// Counts characters in the field, so exactly 400 is accepted and 401 is
					// rejected.
					if(dcStockComment.getText().length()>400){
						JinXinToast.showToast(this, "调出原因需小于400字",2500);
					}else{
						// Kept in the inherited loadingDialog field so imServiceHelperCallback can
						// dismiss it when the reply arrives.
						loadingDialog = SpotsDialog.show(DcStockActivity.this, true, null);
						// The stock label is built as name + "(" + code + ")", so name "ABC" with
						// code "600000" gives "ABC(600000)". The price goes as the raw text the
						// user typed, not the parsed double. The user id, bid and server token
						// come from the caches and intent.
						serviceHelper.outStock(UrlBuildUtil.outStock(), UrlBuildUtil.outStock(StudioCacheImp.instance().getRoomId(),UserCacheImp.instance().getUserId(), bid, 
								stockName+"("+stockCode+")", dcStockPrice.getText().toString(),
								 dcStockComment.getText().toString(), UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
					}
			}else{
				JinXinToast.showToast(this, "请填写调出原因",2500);
			}
			}else{
				JinXinToast.showToast(this, "请填写调出价格",2500);
			}
			break;

		default:
			break;
		}
	}

}
