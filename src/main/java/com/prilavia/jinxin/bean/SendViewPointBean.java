/*
 * Holds the reply's ret code and message; only ret has a getter, so the message is written but not
 * read through this class.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to publishing a viewpoint.
 */
public class SendViewPointBean extends BaseBean {

	private static final long serialVersionUID = 473912282144243086L;

	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
