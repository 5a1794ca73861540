/*
 * Data holder for banners. The outer reply holds ret and lists, and each entry holds url and
 * img_url, which expose only getters.
 */
package com.prilavia.jinxin.bean;

import java.util.List;

/**
 * A banner: picture img_url opening url (Gson list item); the list reply holds them in lists.
 */
public class BinnerBean extends BaseBean {

	private static final long serialVersionUID = 982523298121998712L;

	private int ret;
	/**
	 * Null when the reply has no list.
	 */
	private List<BinnerBean> lists;
	private String url;
	private String img_url;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<BinnerBean> getLists() {
		return lists;
	}

	public void setLists(List<BinnerBean> lists) {
		this.lists = lists;
	}

	public String getUrl() {
		return url;
	}

	public String getImg_url() {
		return img_url;
	}
}
