/*
 * Holds ret, a message and a result string; only ret has a getter, so callers read the outcome
 * through getRet.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to an account-opening application.
 */
public class OpenAccountBean extends BaseBean {

	private static final long serialVersionUID = 1127779201427349247L;

	private int ret;
	private String msg;
	private String result;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
