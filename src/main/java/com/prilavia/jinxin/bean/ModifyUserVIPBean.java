/*
 * Holds the reply's ret code, a message and a separate integer result; ret and result are
 * independent values and neither is derived from the other.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to changing a member's VIP level.
 */
public class ModifyUserVIPBean extends BaseBean {

	private static final long serialVersionUID = 450763317009502453L;

	private int ret;
	private String msg;
	private int result;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
