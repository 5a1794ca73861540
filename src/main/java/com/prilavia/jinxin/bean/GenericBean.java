/*
 * Carries only the shared result code and message; toString prints both, so a fresh instance shows
 * as GenericBean [ret=0, msg=null].
 */
package com.prilavia.jinxin.bean;

/**
 * Root of the server reply beans: ret is the server's result code (0 = success), msg its message.
 */
public class GenericBean extends BaseBean {

	private static final long serialVersionUID = -3514836417327590162L;

	private int ret;
	private String msg;

	/**
	 * Leaves ret at 0 and msg at null until the setters or a parser fill them.
	 */
	public GenericBean() {
	}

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

	@Override
	public String toString() {
		return "GenericBean [ret=" + ret + ", msg=" + msg + "]";
	}
}
