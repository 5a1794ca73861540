/*
 * Reports a picked item together with its position, and supplies the index to show as selected.
 */
package com.prilavia.jinxin.i;

import com.prilavia.jinxin.bean.SelectBean;

/**
 * Implemented by an Activity that shows a SelectDialogFragment.
 */
public interface IDialogSelect {

	void onItemSelect(int order, SelectBean bean);

	int getSelectIndex();
}
