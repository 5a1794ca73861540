/*
 * Holds a text, a url and a list of picture URLs. Unlike LectureBean.W, which has a single picture
 * string, p here is a list, so JSON that gives p as a plain string does not parse into this class.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A shared link of a discovery item: text c, url u and the picture urls p.
 */
public class W extends BaseBean {

	private static final long serialVersionUID = 1739118935718714299L;

	private String c;
	private String u;
	private ArrayList<String> p;

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public ArrayList<String> getP() {
		return p;
	}

	public void setP(ArrayList<String> p) {
		this.p = p;
	}
}
