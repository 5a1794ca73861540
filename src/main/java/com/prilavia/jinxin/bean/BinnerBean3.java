/*
 * ResultBean subclass whose result field holds a list of BinnerBean, null until set.
 */
package com.prilavia.jinxin.bean;

import java.util.List;

public class BinnerBean3 extends ResultBean{
	private static final long serialVersionUID = -81087263293767083L;
	List<BinnerBean> result;

	public List<BinnerBean> getResult() {
		return result;
	}

	public void setResult(List<BinnerBean> result) {
		this.result = result;
	}
}
