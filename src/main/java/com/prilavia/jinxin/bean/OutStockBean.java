/*
 * Holds the stored order's id and op_id plus ret; id and op_id have getters but no setters, so
 * they are filled reflectively. op_id is a long, wider than the int id.
 */
package com.prilavia.jinxin.bean;

/**
 * A sell order the server has stored: its id and operator op_id.
 */
public class OutStockBean extends BaseBean {

	private static final long serialVersionUID = 2452764940521936325L;

	private int id;
	private long op_id;
	private int ret;

	public int getId() {
		return id;
	}

	public long getOp_id() {
		return op_id;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
}
