package com.prilavia.jinxin.ui.fragment;

import com.prilavia.jinxin.bean.VipBean;

/**
 * VIP权限选择
 *
 */
public class VipSelectDialogFragment extends SelectDialogFragment<VipBean> {

}
