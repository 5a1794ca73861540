/*
 * Declares only ret, which is written through setRet.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply with unread counts.
 */
public class UnreadCountBean extends BaseBean {

	private static final long serialVersionUID = 4351035552012893259L;

	private int ret;

	public void setRet(int ret) {
		this.ret = ret;
	}
}
