/*
 * Holds one stock quote row as strings: price, percent change, volumes and three flag fields.
 * getPrice reformats the stored price to two decimals when it is read. getType turns the tdp, tin
 * and tout flags into one of the TYPE_ constants, checking them in that order.
 */
package com.prilavia.jinxin.bean;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class StockContent {
	/**
	 * Codes returned by getType; it returns 0 when no flag is set.
	 */
	public final static int TYPE_DP = 11;
	public final static int TYPE_IN = 12;
	public final static int TYPE_OUT = 13;

	private String tac;// 成量
	private String tdc;// 挂单量
	private String memo;// 描述
	private String oid;// 股票号
	private String oname;// 股票名称
	private String percent;// 涨幅
	private String price;// 价格
	/**
	 * Read as a Boolean by getType: only the text "true", in any letter case, counts as set.
	 */
	private String tdp;
	private String time;// 时间
	private String tin;// 买

	private String tout;// 卖

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getTdc() {
		return tdc;
	}

	public void setTdc(String tdc) {
		this.tdc = tdc;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTdp() {
		return tdp;
	}

	public void setTdp(String tdp) {
		this.tdp = tdp;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTin() {
		return tin;
	}

	public void setTin(String tin) {
		this.tin = tin;
	}

	public String getTout() {
		return tout;
	}

	public void setTout(String tout) {
		this.tout = tout;
	}

	public String getOname() {
		return oname;
	}

	public void setOname(String oname) {
		this.oname = oname;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getPrice() {
		try {
			// A null or empty price skips formatting and is returned as stored.
			if (!TextUtils.isEmpty(price)) {
				// The pattern pads to two decimals and drops a leading zero, e.g. "12.5" gives
				// "12.50" and "0.456" gives ".46". The decimal separator follows the default
				// locale.
				DecimalFormat df = new DecimalFormat("#.00");
				// Double.valueOf throws on text that is not a number; the catch then lets the raw
				// string be returned.
				return df.format(Double.valueOf(price));
			}
		} catch (Exception e) {
			// not a number: fall back to the raw value
		}
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "StockContent [memo=" + memo + ", oid=" + oid + ", oname=" + oname + ", percent=" + percent + ", price="
				+ price + ", tdp=" + tdp + ", time=" + time + ", tin=" + tin + ", tout=" + tout + ", tac=" + tac
				+ ", tdc=" + tdc + "]";
	}

	public int getType() {
		// Stays 0 when none of the flags reads as true, including when all three are null.
		int dp = 0;
		// The order sets precedence when several flags are "true": tdp wins over tin, and tin wins
		// over tout.
		if ((Boolean.valueOf(getTdp()))) {
			dp = TYPE_DP;
		} else if (Boolean.valueOf(getTin())) {
			dp = TYPE_IN;
		} else if (Boolean.valueOf(getTout())) {
			dp = TYPE_OUT;
		}
		return dp;
	}

}
