/*
 * Holds ret, a message, an id and the SMS code; id has only a setter, while the other fields can
 * also be read.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to an SMS code request.
 */
public class SmsCodeBean extends BaseBean {

	private static final long serialVersionUID = 322695652047822671L;

	private int ret;
	private String msg;
	private String id;
	/**
	 * Kept as a String, so leading zeros in a code such as 0123 are preserved.
	 */
	private String smsCode;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
