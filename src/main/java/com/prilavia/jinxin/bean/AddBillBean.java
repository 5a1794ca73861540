/*
 * Holds the server's reply to storing a bill; all fields are read through getters, and only ret
 * can also be set by the caller.
 */
package com.prilavia.jinxin.bean;

/**
 * A bill (buy order) the server has stored: its id, type t and operator op_id.
 */
public class AddBillBean extends BaseBean {

	private static final long serialVersionUID = 4021473357929041679L;

	private int id;
	private long op_id;
	private int t;
	private int ret;

	public int getId() {
		return id;
	}

	public long getOp_id() {
		return op_id;
	}

	public int getT() {
		return t;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
}
