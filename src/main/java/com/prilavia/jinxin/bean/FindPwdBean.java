/*
 * Holds the fields of a password-reset reply: result code, message, an integer id and pwd1, each
 * reached through a plain getter and setter.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to a password reset.
 */
public class FindPwdBean extends BaseBean {

	private static final long serialVersionUID = 3212922276303209451L;

	/**
	 * Stays 0 when nothing sets it, because int fields default to 0.
	 */
	private int ret;
	private String msg;
	private int id;
	private String pwd1;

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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPwd1() {
		return pwd1;
	}

	public void setPwd1(String pwd1) {
		this.pwd1 = pwd1;
	}
}
