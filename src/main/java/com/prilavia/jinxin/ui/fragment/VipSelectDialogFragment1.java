/*
 * Supplies VipBean.VipList1 as the options of the VIP selection dialog by overriding
 * getSelectList.
 */
package com.prilavia.jinxin.ui.fragment;

import com.prilavia.jinxin.bean.VipBean;

import java.util.List;

/**
 * VIP权限选择(使用VipList1)
 *
 */
public class VipSelectDialogFragment1 extends VipSelectDialogFragment {

	@Override
	public List<VipBean> getSelectList() {
		return VipBean.VipList1;
	}

}
