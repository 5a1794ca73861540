/*
 * Holds ret, a message and code; only ret has a getter, so callers learn the outcome from getRet.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to a user info update; code holds the server's "result".
 */
public class UpdateUserBean extends BaseBean {

	private static final long serialVersionUID = 1836992975220450740L;

	private int ret;
	private String msg;
	private String code;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
