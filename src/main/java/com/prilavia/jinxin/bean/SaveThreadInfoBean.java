/*
 * Holds the reply's ret code and the userId, both with getters and setters.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to saving the push client id: the user id it was saved for.
 */
public class SaveThreadInfoBean extends BaseBean {

	private static final long serialVersionUID = 2038863305915116525L;

	private int ret;
	/**
	 * A long, so ids beyond the int range are kept whole.
	 */
	private long userId;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
