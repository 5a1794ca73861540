/*
 * Lets the user add a new stock with code, name, price, VIP level and a review. When the code
 * field loses focus with a new 6-character code, checkStockCodeMobile runs, and its reply (apiId
 * 48) fills in the name and price. The level comes from a single-choice dialog and is kept in
 * level. Submit validates every field and calls serviceHelper.addBill. The apiId 31 reply
 * publishes an IM message and finishes on success.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AddBillBean;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

/**
 * 调入股票
 */
public class DrStockActivity extends GenericActivity implements View.OnClickListener,View.OnFocusChangeListener{
	
	/**back*/
	private ImageButton backIi;
	/**title*/
	private TextView title;
	/**提交*/
	private TextView submit;
	/**调入股票代码*/
	private EditText drStockCode;
	/**调入股票名称*/
	private EditText drStockName;
	/**调入股票价格*/
	private EditText drStockPrice;
	/**调入股票点评*/
	private EditText dcStockComment;
	/**股票等级*/
	private TextView drStockLevelTv;
	/**股票等级Layout*/
	private View drStockLevelLayout;
	/**
	 * The last code sent for lookup. It starts as "" so the first non-empty code triggers a
	 * lookup, and the same code is not looked up twice in a row.
	 */
	private String stockCode="";
	/**
	 * 0 until the user picks a level, then 1..5 (dialog index + 1). It is sent to addBill as a
	 * string, so "0" goes out when nothing was picked.
	 */
	private int level= 0;
	
	/**
	 * Labels for the level dialog; index i corresponds to level i + 1.
	 */
	private String[] levelStr={"VIP1","VIP2","VIP3","VIP4","VIP5"};
	
	@Override
	protected int getContentViewResId() {
		return R.layout.dr_stock_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		title = (TextView)findViewById(R.id.main_title);
		backIi = (ImageButton) findViewById(R.id.backIv);
		submit = (TextView) findViewById(R.id.mainRightTv);
		drStockLevelTv = (TextView) findViewById(R.id.drStockLevelTv);
		drStockCode = (EditText) findViewById(R.id.drStockCode);
		drStockName = (EditText) findViewById(R.id.drStockName);
		drStockPrice = (EditText) findViewById(R.id.drStockPrice);
		dcStockComment = (EditText) findViewById(R.id.dcStockComment);
		drStockLevelLayout = findViewById(R.id.drStockLevelLayout);
		title.setText(R.string.drStock);
		submit.setText(R.string.positive);
		backIi.setVisibility(View.VISIBLE);
		submit.setVisibility(View.VISIBLE);
		backIi.setOnClickListener(this);
		submit.setOnClickListener(this);
		drStockLevelLayout.setOnClickListener(this);
		drStockCode.setOnFocusChangeListener(this);
	}

	/**
	 * Same flow as the other stock screens: for message ids 8449 and 8450 the loading dialog is
	 * dismissed, and only 8449 branches by apiId (31 for addBill, 48 for the code lookup).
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
					if(apiId==31){
						AddBillBean  bean = (AddBillBean) resultData.getData();
						if(bean!=null && bean.getRet()==0){
						    // Any exception from the IM publish is swallowed so that the success
						    // toast and finish() still run.
						    try {
						        //发送调入股票消息
		                        IMManager.instance().publishStockSendRequest(1, bean.getT(), bean.getId(), bean.getOp_id());
                            } catch (Exception e) {
                            }
							JinXinToast.showToast(DrStockActivity.this, R.string.publishStockDrSuccess,2500);
							// Finishes without setResult, so a caller started for result gets the
							// default result.
							this.finish();
						}else if(bean!=null && bean.getRet()==100100){//已存在
							JinXinToast.showToast(DrStockActivity.this, R.string.dataAlreadyExists,2500);
						}else{
							JinXinToast.showToast(DrStockActivity.this, R.string.publishStockDrFailed,2500);
						}
					}else if(apiId==48){
						CheckStockCodeMobileBean stcmBean = (CheckStockCodeMobileBean) resultData.getData();
						// A successful lookup overwrites whatever the user typed in name and
						// price.
						if(stcmBean!=null && stcmBean.getRet()==0){
							drStockName.setText(stcmBean.getName());
							drStockPrice.setText(stcmBean.getPrice());
						}else if(stcmBean!=null && stcmBean.getRet()==100100){//已存在
							JinXinToast.showToast(DrStockActivity.this, R.string.dataExists,2500);
						}else if(stcmBean!=null && stcmBean.getRet()==103001){//不存在
							JinXinToast.showToast(DrStockActivity.this, R.string.dataNotExists,2500);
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
		case R.id.drStockCode:
			// Acts only when focus leaves the field. If the length is not exactly 6, a toast
			// appears and stockCode is left unchanged, so fixing the code and leaving the field
			// again triggers a lookup.
			if(!hasFocus){
				if(drStockCode.getText()!=null && !"".equals(drStockCode.getText().toString())){
					if(!stockCode.equals(drStockCode.getText().toString())){
						if(drStockCode.getText().length()!=6){
							JinXinToast.showToast(DrStockActivity.this, "请填写股票长度有误",2500);
							return;
						}
						stockCode = drStockCode.getText().toString();
						// Passes null as the second argument; the reply comes back through
						// imServiceHelperCallback with apiId 48.
						serviceHelper.checkStockCodeMobile(UrlBuildUtil.checkStockCodeMobile(drStockCode.getText().toString(),StudioCacheImp.instance().getRoomId()), null);
					}
				}
			}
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
			// Order of checks: code present and exactly 6 chars, name present, price present and
			// parsing within [0, 1000], review present and at most 400 chars. The first failure
			// shows a toast and stops.
			if(drStockCode.getText()!=null && !"".equals(drStockCode.getText().toString())){
			  if(drStockCode.getText().length()!=6){
					JinXinToast.showToast(DrStockActivity.this, "请填写股票长度有误",2500);
					return;
				}
			if(drStockName.getText()!=null && !"".equals(drStockName.getText().toString())){
				if(drStockPrice.getText()!=null && !"".equals(drStockPrice.getText().toString())){
				 try {
					// For example "8.88" passes, "-1" and "1500" fail the range test, and a
					// non-number lands in the catch with the same toast.
					double price = Double.valueOf(drStockPrice.getText().toString());
					if(price<0 || price>1000){
						JinXinToast.showToast(this, "股票价格不合理，请检验",2500);
						return;
				 }
				} catch (Exception e) {
					JinXinToast.showToast(this, "股票价格不合理，请检验",2500);
					return;
				}
				if(dcStockComment.getText()!=null && !"".equals(dcStockComment.getText().toString())){
					if(dcStockComment.getText().length()>400){
						JinXinToast.showToast(this, "股票点评应小于400字",2500);
					}else{
						loadingDialog = SpotsDialog.show(DrStockActivity.this, true, null);
						// The arguments are room id, code, name, raw price text, level as text,
						// review, user id, the constants 1 and 1, and the server token.
						serviceHelper.addBill(UrlBuildUtil.addBill(), UrlBuildUtil.addBill(StudioCacheImp.instance().getRoomId(),drStockCode.getText().toString(),drStockName.getText().toString(),drStockPrice.getText().toString(),
								level+"",dcStockComment.getText().toString(),UserCacheImp.instance().getUserId(),1,1, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
					}
					
				}else{
					JinXinToast.showToast(this, "请填写股票点评",2500);
				}
				}else{
					JinXinToast.showToast(this, "请填写股票价格",2500);
				}
			}else{
				JinXinToast.showToast(this, "请填写股票名称",2500);
			}
			}else{
				JinXinToast.showToast(this, "请填写股票代码",2500);
			}
			break;
		case R.id.drStockLevelLayout:
			createDialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Preselects the current level's row: level 3 selects index 2, while level 0 (nothing picked
	 * yet) also selects index 0, the VIP1 row.
	 */
	private void createDialog() {
		int choice;
		if(this.level==0){
			choice=level;
		}else{
			choice=level-1;
		}
		new AlertDialog.Builder(this)
		.setTitle("选择权限")
		.setSingleChoiceItems(levelStr, choice,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Maps dialog index 0..4 to level 1..5 and shows the matching label, so
						// level and label stay in sync.
						level = which+1;
						drStockLevelTv.setText(levelStr[which]);
						dialog.dismiss();
					}

				}).create().show();
	}
	
}
