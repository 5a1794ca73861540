/*
 * Holds a follow or unfollow reply; callers check ret, which has both a getter and a setter.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to following or unfollowing a room; code holds the server's "result".
 */
public class AddDelAttenBean extends BaseBean {

	private static final long serialVersionUID = 393829980398989141L;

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
