/*
 * Groups one MarketIndexBean with a list of StudioBean entries and an integer return code, all set
 * and read through plain accessors.
 */
package com.prilavia.jinxin.bean;

import java.util.List;

/**
 * @category 工作室列表
 */
public class MainStudioBean extends GenericBean {
	private static final long serialVersionUID = 1L;
	private MarketIndexBean marketIndexBean;
	private List<StudioBean> studioBean;
	/**
	 * Package-private, unlike the other fields, and left out of toString, so logged output never
	 * shows the return code.
	 */
	int retCode;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public MarketIndexBean getMarketIndexBean() {
		return marketIndexBean;
	}

	public void setMarketIndexBean(MarketIndexBean marketIndexBean) {
		this.marketIndexBean = marketIndexBean;
	}

	public List<StudioBean> getStudioBean() {
		return studioBean;
	}

	public void setStudioBean(List<StudioBean> studioBean) {
		this.studioBean = studioBean;
	}

	@Override
	public String toString() {
		return "MainStudioBean [marketIndexBean=" + marketIndexBean + ", studioBean=" + studioBean + "]";
	}

}
