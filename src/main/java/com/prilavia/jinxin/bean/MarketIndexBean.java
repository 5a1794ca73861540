/*
 * Holds three index quotes as raw strings with getters only; nothing is parsed here, so splitting
 * each quote on commas is left to callers.
 */
package com.prilavia.jinxin.bean;

/**
 * Market indexes, each a comma-separated quote string.
 */
public class MarketIndexBean extends BaseBean {

	private static final long serialVersionUID = 4158833427394740249L;

	private String sh;
	private String sz;
	private String hs;

	public String getSh() {
		return sh;
	}

	public String getSz() {
		return sz;
	}

	public String getHs() {
		return hs;
	}
}
