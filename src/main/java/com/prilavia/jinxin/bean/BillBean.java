/*
 * Data holder for trading orders. The outer reply object carries ret and billList, and each entry
 * carries the order fields. Entries are read-only after deserialization, because only ret and
 * billList have setters.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A trading order of a room (Gson list item); the list reply holds them in billList.
 */
public class BillBean extends BaseBean {

	private static final long serialVersionUID = 2276788596168160647L;

	private int ret;
	/**
	 * Null when the reply carries no list.
	 */
	private ArrayList<BillBean> billList;
	private int id;
	private String name;
	private long op;
	private String type;
	private String jc;
	private String time;
	private boolean candel;
	private String zr;
	private String zs;
	private String memo;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ArrayList<BillBean> getBillList() {
		return billList;
	}

	public void setBillList(ArrayList<BillBean> billList) {
		this.billList = billList;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getOp() {
		return op;
	}

	public String getType() {
		return type;
	}

	public String getJc() {
		return jc;
	}

	public String getTime() {
		return time;
	}

	public boolean isCandel() {
		return candel;
	}

	public String getZr() {
		return zr;
	}

	public String getZs() {
		return zs;
	}

	public String getMemo() {
		return memo;
	}
}
