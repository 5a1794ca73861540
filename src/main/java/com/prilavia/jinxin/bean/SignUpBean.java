/*
 * Holds ret, a message and code; msg has only a setter, so callers read the outcome through getRet
 * and getCode.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to a sign-up or SMS check; code holds the server's "result".
 */
public class SignUpBean extends BaseBean {

	private static final long serialVersionUID = 3415559473489228136L;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
