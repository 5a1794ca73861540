/*
 * Holds the reply to a stock code check; price is kept as the string received, with no numeric
 * parsing.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to a stock code check: the stock's name, price and update time.
 */
public class CheckStockCodeMobileBean extends BaseBean {

	private static final long serialVersionUID = 2029038928594671488L;

	private int ret;
	private String msg;
	private String name;
	private String price;
	/**
	 * A long as sent by the server; its unit is not interpreted here.
	 */
	private long updatetime;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
