/*
 * Describes one placed order as public fields with no accessors; only toString adds behavior.
 */
package com.prilavia.jinxin.bean;

/**
 * 下单相关信息;
 * 
 */
public class TradingOrderBean extends GenericBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 直播间id
	 */
	public int roomId;
	/**
	 * 用户id
	 */
	public long userId;
	/**
	 * 交收状态
	 */
	public int deliveryStatus;
	/**
	 * 包ID
	 */
	public int id;
	/**
	 * 操作名称
	 */
	public String name;
	/**
	 * 操作类型
	 */
	public long op;
	/**
	 * 产品类型
	 */
	public String type;
	/**
	 * 交易品种
	 */
	public String jc;
	/**
	 * 下单时间
	 */
	public String time;
	/**
	 * 撤单按钮：true显示撤单按钮，false不显示
	 */
	public boolean candel;

	/**
	 * zr and zs are raw strings whose meaning this class does not fix; they are only stored and
	 * printed.
	 */
	public String zr;

	public String zs;
	/**
	 * 未读数量
	 */
	public int unReadCount;

	/**
	 * 其他信息
	 */
	public String memo;

	@Override
	public String toString() {
		// Prints each public field in declaration order, with candel shown as true or false.
		return "TradingOrderBean [roomId=" + roomId + ", userId=" + userId + ", deliveryStatus=" + deliveryStatus
				+ ", id=" + id + ", name=" + name + ", op=" + op + ", type=" + type + ", jc=" + jc + ", time=" + time
				+ ", candel=" + candel + ", zr=" + zr + ", zs=" + zs + ", unReadCount=" + unReadCount + ", memo=" + memo
				+ "]";
	}

}
