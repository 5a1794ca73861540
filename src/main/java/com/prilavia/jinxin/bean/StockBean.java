/*
 * One class serves both the list reply and its items. The reply fills ret, currentList,
 * historyList and timeStamp, and each item fills the pick fields from bid to mark. roomId, userId,
 * unReadCount and lastTime sit beside those fields with setters, so a caller can set them on any
 * instance. Prices and the percent are kept as strings, so any arithmetic on them needs parsing
 * first.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A stock pick of a room (Gson list item); the list reply holds the current and the
 * history picks and the time stamp.
 */
public class StockBean extends BaseBean {

	private static final long serialVersionUID = 2198432128921636072L;

	private int ret;
	/**
	 * Elements are StockBean items; on an item the two lists and timeStamp stay unset, and on the
	 * reply the item fields stay at their defaults.
	 */
	private ArrayList<StockBean> currentList;
	private ArrayList<StockBean> historyList;
	/**
	 * No unit is fixed in this class; when the value is absent it reads as 0.
	 */
	private long timeStamp;
	private int bid;
	private String code;
	private String name;
	/**
	 * price and oprice are Strings, so compare or subtract them only after parsing; for example,
	 * "10.50" and "10.00" parsed as BigDecimal give a difference of 0.50.
	 */
	private String price;
	private String oprice;
	/**
	 * Kept as the text that was sent; no sign or percent handling happens here.
	 */
	private String percent;
	private String time;
	private String vip;
	private String auth;
	private String level;
	private String dpmemo;
	/**
	 * oper_id is a long while bid is an int, so the two cannot be swapped for one another as keys.
	 */
	private long oper_id;
	private String oper_name;
	/**
	 * num and mark are ints that read as 0 when they are absent.
	 */
	private int num;
	private int mark;
	private int roomId;
	private long userId;
	/**
	 * No bounds are enforced; setUnReadCount stores whatever it is given, including a negative
	 * value.
	 */
	private int unReadCount;
	/**
	 * A long with no unit fixed here; it is 0 until set.
	 */
	private long lastTime;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ArrayList<StockBean> getCurrentList() {
		return currentList;
	}

	public void setCurrentList(ArrayList<StockBean> currentList) {
		this.currentList = currentList;
	}

	public ArrayList<StockBean> getHistoryList() {
		return historyList;
	}

	public void setHistoryList(ArrayList<StockBean> historyList) {
		this.historyList = historyList;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getOprice() {
		return oprice;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDpmemo() {
		return dpmemo;
	}

	public void setDpmemo(String dpmemo) {
		this.dpmemo = dpmemo;
	}

	public long getOper_id() {
		return oper_id;
	}

	public void setOper_id(long oper_id) {
		this.oper_id = oper_id;
	}

	public String getOper_name() {
		return oper_name;
	}

	public void setOper_name(String oper_name) {
		this.oper_name = oper_name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
