/*
 * Holds one pick's code, name, time and its comments as a StockContent array, plus roomId and
 * userId alongside the reply fields. Every field has both a getter and a setter, so the bean can
 * be filled by parsing or by hand.
 */
package com.prilavia.jinxin.bean;

/**
 * The comments on one stock pick (Gson): code, name, time and the comment list.
 */
public class StockInfoBean extends BaseBean {

	private static final long serialVersionUID = 2618294075886807860L;

	private int ret;
	private String scode;
	private String sname;
	/**
	 * A long with no unit fixed here; when the value is absent it reads as 0.
	 */
	private long stime;
	/**
	 * An array rather than a list, so its length is fixed once set; an absent key leaves it null
	 * rather than zero-length, so check for null before iterating.
	 */
	private StockContent[] content;
	private int roomId;
	private long userId;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getScode() {
		return scode;
	}

	public void setScode(String scode) {
		this.scode = scode;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public StockContent[] getContent() {
		return content;
	}

	public void setContent(StockContent[] content) {
		this.content = content;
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
}
