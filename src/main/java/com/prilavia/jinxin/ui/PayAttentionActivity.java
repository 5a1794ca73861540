/*
 * Shows recommended studios that the user can follow before reaching the hall screen. When the
 * service reports it is connected, the recommendation list is requested and a loading dialog is
 * shown. The matching success reply refills the list in place, and both success and failure close
 * the dialog. One button marks every row as followed in memory. The finish text saves the list to
 * the database, and mHandler's message then closes the dialog and opens HallActivity. The skip
 * text opens HallActivity directly.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.PayAttListAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PayAttentionActivity
 * @Function: 给用户推荐房间列表
 */
public class PayAttentionActivity extends GenericActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private List<StudioBean> lists;
	private PayAttListAdapter adapter;
	private Button payAttBtn;
	private TextView skip;
	private TextView title,mainRightTv;

	@Override
	protected int getContentViewResId() {
		return R.layout.pay_atten_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		listView = (ListView) findViewById(R.id.pay_att_listView);
		payAttBtn = (Button) findViewById(R.id.pay_att_btn);
		title = (TextView) findViewById(R.id.main_title);
		skip = (TextView) findViewById(R.id.pay_att_go);
		mainRightTv = (TextView) findViewById(R.id.mainRightTv);
		mainRightTv.setVisibility(View.VISIBLE);
		mainRightTv.setText(R.string.finish);
		title.setText(R.string.main_att);
		lists = new ArrayList<StudioBean>();
		adapter = new PayAttListAdapter(this, lists);
		listView.setAdapter(adapter);
		payAttBtn.setOnClickListener(this);
		skip.setOnClickListener(this);
		mainRightTv.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if (resultData == null) {
			return;
		}
		int apiId = resultData.getApiId();
		switch (resultData.getMsgId()) {
		case 12577: // service connected
			String recommendUrl = UrlBuildUtil.getRecommend();
			serviceHelper.getRecommendStudio(recommendUrl);
			// The dialog is shown right after the request is sent; the success or failure branch
			// below cancels it.
			loadingDialog = SpotsDialog.show(PayAttentionActivity.this, true,
					null);
			break;
		case 8449: // request succeeded
			if (apiId == 28) {
				// Null data leaves the list as it was, but the dialog below is still closed.
				if (resultData.getData() != null) {
					lists.clear();
					// For this api id the payload is a StudioBean, and its getStudioList holds the
					// rows to show.
					lists.addAll(((StudioBean) resultData.getData())
							.getStudioList());
					adapter.notifyDataSetChanged();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
			break;
		case 8450: // request failed
			// On failure only the dialog is closed; the list keeps its rows.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_att_btn:
			// Sets the string "true" on each row and redraws; nothing is saved until the finish
			// text is tapped.
			for (int i = 0; i < lists.size(); i++) {
				lists.get(i).setIsatten("true");
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.pay_att_go:
			// finish() does not stop this method, so HallActivity is still started after it.
			finish();
			UICommon.INSTANCE.showActivity(this, HallActivity.class);
			break;
		case R.id.mainRightTv:
			loadingDialog = SpotsDialog.show(PayAttentionActivity.this, true, null);
		   // The screen waits for mHandler to receive a message from the database insert before it
		   // closes.
		   DBManager.instance()
			.insertAttIntoDB(this, lists, mHandler);
			break;
		default:
			break;
		}
	}
	/**
	 * handleMessage ignores what the message holds: any message closes the dialog, opens
	 * HallActivity and finishes this screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			UICommon.INSTANCE.showActivity(PayAttentionActivity.this, HallActivity.class);
			finish();
		};
	};
}
