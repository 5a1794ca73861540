/*
 * One class plays both roles: the outer reply fills ret, m_num and lists, and each element of
 * lists is another instance of this class that fills uid and face. On list items the reply fields
 * stay at their defaults.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * Investment advisers: the reply holds m_num and the list (Gson items with face and uid).
 */
public class InvestmentAdviserBean extends BaseBean {

	private static final long serialVersionUID = 3000395846138166804L;

	private int ret;
	private int m_num;
	/**
	 * uid and face have getters but no setters, so the items in this list are filled reflectively,
	 * as Gson does, and not by hand.
	 */
	private ArrayList<InvestmentAdviserBean> lists;
	private String uid;
	private String face;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getM_num() {
		return m_num;
	}

	public void setM_num(int m_num) {
		this.m_num = m_num;
	}

	public ArrayList<InvestmentAdviserBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<InvestmentAdviserBean> lists) {
		this.lists = lists;
	}

	public String getUid() {
		return uid;
	}

	public String getFace() {
		return face;
	}
}
