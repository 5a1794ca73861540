/*
 * Supplies VipBean.VipList2 as the options of the VIP selection dialog by overriding
 * getSelectList.
 */
package com.prilavia.jinxin.ui.fragment;

import com.prilavia.jinxin.bean.VipBean;

import java.util.List;

/**
 * VIP权限选择(使用VipList2)
 *
 */
public class VipSelectDialogFragment2 extends VipSelectDialogFragment {
	
	@Override
	public List<VipBean> getSelectList() {
		return VipBean.VipList2;
	}
	
}
