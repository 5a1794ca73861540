/*
 * Gives activities a bound IMServiceHelper. The helper is created and bound in init before the
 * base setup runs, results come back through imServiceHelperCallback, and onDestroy unbinds and
 * then passes pending tasks to the helper. If init throws, the error is logged and serviceHelper
 * can stay null, which is why callers check it.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;

import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.service.IMServiceHelper;

/**
 * 处理服务连接的类
 */
public abstract class GenericActivity extends BaseActivity implements
		IMServiceHelper.IMServiceHelperCallback {

	IMServiceHelper serviceHelper;
	@Override
	protected void init(Bundle savedInstanceState) {
		try {
			serviceHelper = new IMServiceHelper(this, this);
			serviceHelper.bindService();
			super.init(savedInstanceState);
		} catch (Exception e) {
			if(e!=null)e.printStackTrace();
			loge(e);
		}
	}

	@Override
	protected void onDestroy() {
		// unbind
		if (serviceHelper != null) {
			serviceHelper.unBindService();
		}
		// 处理当前活动退出时可能未处理的请求
		dealWithUndoTask();
		super.onDestroy();
	}
	
	public IMServiceHelper getServiceHelper(){
		return serviceHelper;
	}
	
	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		if (resultData != null) {
			resultData.getMsgId();
		}
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initToolBar() {
	}

	protected void dealWithUndoTask() {
		if (serviceHelper != null)
			serviceHelper.dealWithUndoTask();
	}

	protected void deleteUndoTask() {
		if (serviceHelper != null)
			serviceHelper.deleteUndoTask();
	}
}
