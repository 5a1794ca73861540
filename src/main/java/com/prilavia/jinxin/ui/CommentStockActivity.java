/*
 * Form for posting a comment on one stock, whose bid and code come from the launching intent. The
 * user picks a VIP level and an operation, and the text is checked to be non-empty and at most 400
 * characters. It is then sent through serviceHelper.commetStock together with the room id, user id
 * and server token. The result arrives in imServiceHelperCallback. For apiId 33 with ret 0, the IM
 * manager is notified and the activity finishes with result 0x001. The level and op fields are
 * shared between the choice dialogs and the submit click.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.CommentStockBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class CommentStockActivity extends GenericActivity implements View.OnClickListener{
	
	private TextView title, submit;
	
	private ImageButton backIv;
	
	private EditText commentStockCode, commentStockComment;
	
	private TextView commentStockLevelTv, commentStockOpTv;
	
	private View commentStockLevelLayout, commentStockOpAdLayout;
	
	private int bid;
	private String stockName;
	private String stockCode;
	
	/**
	 * op codes sent to the server: 2 is 点评, 3 is 加仓 and 4 is 减仓. The starting value 2 matches
	 * the operation dialog's default selection.
	 */
	private int op = 2;
	private String[] opAdStr = new String[] {"点评", "加仓", "减仓"};
	
	/**
	 * 0 until a level is chosen, and sent as 0 if none is; after a choice it holds 1–5, one above
	 * the index in levelStr.
	 */
	private int level = 0;
	private String[] levelStr = new String[] {"VIP1", "VIP2", "VIP3", "VIP4", "VIP5"};

	@Override
	protected int getContentViewResId() {
		return R.layout.comment_stock_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		title = (TextView) findViewById(R.id.main_title);
		backIv = (ImageButton) findViewById(R.id.backIv);
		submit = (TextView) findViewById(R.id.mainRightTv);
		commentStockCode = (EditText) findViewById(R.id.commentStockCode);
		commentStockComment = (EditText) findViewById(R.id.commentStockComment);
		commentStockLevelTv = (TextView) findViewById(R.id.commentStockLevelTv);
		commentStockOpTv = (TextView) findViewById(R.id.commentStockOpTv);
		commentStockLevelLayout = findViewById(R.id.commentStockLevelLayout);
		commentStockOpAdLayout = findViewById(R.id.commentStockOpAdLayout);
		
		title.setText(R.string.dpStock);
		submit.setText(R.string.positive);
		backIv.setVisibility(View.VISIBLE);
		submit.setVisibility(View.VISIBLE);
		
		backIv.setOnClickListener(this);
		submit.setOnClickListener(this);
		commentStockLevelLayout.setOnClickListener(this);
		commentStockOpAdLayout.setOnClickListener(this);
		
		Intent intent = getIntent();
		// A missing "stockBid" extra gives 0, which is then sent as the bid.
		bid = intent.getIntExtra("stockBid", 0);
		stockName = intent.getStringExtra("stockName");
		stockCode = intent.getStringExtra("stockCode");
		
		commentStockCode.setText(stockCode);
	}
	
	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if(resultData != null) {
			int ret = resultData.getMsgId();
			int apiId = resultData.getApiId();
			// Message id 12577 is accepted here but does nothing on this screen.
			if(ret == 12577) {
			} else if(ret == 8449) {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if(apiId == 33) {
					CommentStockBean commentStock = (CommentStockBean) resultData.getData();
					if(commentStock != null && commentStock.getRet() == 0) {
						// Only a reply with ret 0 triggers the IM notice, built from the stock bid
						// and the current user id; any other reply keeps the form open for another
						// try.
						IMManager.instance().publishStockSendRequest(1, 2, bid, UserCacheImp.instance().getUserId());
						JinXinToast.showToast(CommentStockActivity.this, R.string.publishStockDpSuccess, 2500);
						setResult(0x001);
						finish();
					} else {
						JinXinToast.showToast(CommentStockActivity.this, R.string.publishStockDpFailed, 2500);
					}
				} else if(apiId == 48) {
					CheckStockCodeMobileBean checkStockCodeMobile = (CheckStockCodeMobileBean) resultData.getData();
					// ret 0 shows nothing; ret 100100 and 103001 each show their own toast, and
					// any other code shows none.
					if(checkStockCodeMobile != null && checkStockCodeMobile.getRet() == 0) {
					
					} else if(checkStockCodeMobile != null && checkStockCodeMobile.getRet() == 100100) {
						JinXinToast.showToast(CommentStockActivity.this, R.string.dataExists,  2500);
					} else if(checkStockCodeMobile != null && checkStockCodeMobile.getRet() == 103001) {
						JinXinToast.showToast(CommentStockActivity.this, R.string.dataNotExists,  2500);
					}
				}
			} else if(ret == 8450) {
				// On message id 8450 the spinner is closed without a toast, and the form keeps its
				// input.
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.mainRightTv:
	    	// Empty text is rejected before any request, and the break leaves the switch without
	    	// showing the spinner.
	    	if(commentStockComment.getText() == null ||
	    			"".equals(commentStockComment.getText().toString())) {
	    		JinXinToast.showToast(CommentStockActivity.this, "请填写股票点评", 2500);
	    		break;
	    	}
	    	// The limit is inclusive: a comment of exactly 400 characters is sent, and 401 is
	    	// refused.
	    	if(commentStockComment.getText().length() > 400) {
	    		JinXinToast.showToast(CommentStockActivity.this, "点评字数应小于等于400字", 2500);
	    		break;
	    	}
	    	loadingDialog = SpotsDialog.show(CommentStockActivity.this, true, null);
	    	serviceHelper.commetStock(UrlBuildUtil.commetStock(), UrlBuildUtil.commetStock(StudioCacheImp.instance().getRoomId(), 
	    			UserCacheImp.instance().getUserId(), bid, level, commentStockComment.getText().toString(), 
	    			UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken(), String.valueOf(op)));
			break;
		case R.id.commentStockLevelLayout:
			createLevelDialog();
			break;
		case R.id.commentStockOpAdLayout:
			createOpDialog();
			break;
		}
	}
	
	/**
	 * The dialog always opens with the first entry checked, whatever op currently holds.
	 */
	private void createOpDialog() {
		
		new AlertDialog.Builder(CommentStockActivity.this).setTitle("选择操作")
		.setSingleChoiceItems(opAdStr, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The label and op are both set from the same index, so opAdStr order must
						// match the cases below.
						commentStockOpTv.setText(opAdStr[which]);
						switch (which) {
						case 0:
							op = 2;
							break;
						case 1:
							op = 3;
							break;
						case 2:
							op = 4;
							break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}
	
	private void createLevelDialog() {
		int choice;
		// Turns the stored level back into a list index for the checked item: level 3 gives choice
		// 2 ("VIP3"), and the unset level 0 also gives index 0.
		if(level == 0) {
			choice = level;
		} else {
			choice = level - 1;
		}
		new AlertDialog.Builder(CommentStockActivity.this).setTitle("选择权限")
		.setSingleChoiceItems(levelStr, choice,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 ("VIP1") is stored as level 1 and index 4 ("VIP5") as level 5,
						// so level never returns to 0 once a choice is made.
						level = which + 1;
						commentStockLevelTv.setText(levelStr[which]);
						switch (which) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						case 3:
							break;
						case 4:
							break;
						case 5:
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}
}
