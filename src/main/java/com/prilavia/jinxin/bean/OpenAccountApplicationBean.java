/*
 * Holds one page of a paged list: the page number, the total page count and the ApplicationBean
 * items on that page. Both counts are kept as strings, so comparing them needs parsing first; for
 * example, page "2" of "3" must become 2 and 3 before they can be compared.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A page of account-opening applications.
 */
public class OpenAccountApplicationBean extends BaseBean {

	private static final long serialVersionUID = 122075878788140030L;

	private String totalPage;
	private String pageNumber;
	/**
	 * Stays null until it is set or parsed.
	 */
	private ArrayList<ApplicationBean> list;

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public ArrayList<ApplicationBean> getList() {
		return list;
	}

	public void setList(ArrayList<ApplicationBean> list) {
		this.list = list;
	}
}
