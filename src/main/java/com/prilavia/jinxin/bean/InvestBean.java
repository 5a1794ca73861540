/*
 * Holds a result code and the count as a String, with setters only; num is not parsed, so any text
 * sent is kept as it is.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply with a count num.
 */
public class InvestBean extends BaseBean {

	private static final long serialVersionUID = 1722642611566902636L;

	private int ret;
	private String num;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
