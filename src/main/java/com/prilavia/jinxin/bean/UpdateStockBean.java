/*
 * One class is both the reply and its items: the reply fills ret and lists, and each item fills
 * cid and price. cid and price have getters only, so items are filled reflectively by parsing.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * New prices of stock picks (Gson list items cid/price); the reply holds them in lists.
 */
public class UpdateStockBean extends BaseBean {

	private static final long serialVersionUID = 3718417388001417161L;

	private int ret;
	private ArrayList<UpdateStockBean> lists;
	private int cid;
	/**
	 * Kept as text; callers parse it before doing any arithmetic.
	 */
	private String price;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ArrayList<UpdateStockBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<UpdateStockBean> lists) {
		this.lists = lists;
	}

	public int getCid() {
		return cid;
	}

	public String getPrice() {
		return price;
	}
}
