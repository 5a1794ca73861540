/*
 * Data holder for discovery items: the outer reply uses list, and each entry uses the item fields,
 * all with getters and setters. inprice, outprice and percent stay strings as received, so any
 * formatting is left to the display code. ispraise holds the server's string, while praised is a
 * boolean that can be set separately; nothing here keeps the two in step.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A discovery item (Gson list item of "result"); the list reply holds them in list.
 */
public class DiscoveryBean extends BaseBean {

	private static final long serialVersionUID = 3271788214515685640L;

	/**
	 * Null when the reply has no list; its entries are DiscoveryBean too.
	 */
	private ArrayList<DiscoveryBean> list;
	private int tid;
	private int roomid;
	private long uId;
	private long senderId;
	private String senderName;
	private String title;
	private String memo;
	private String type;
	private String dtype;
	private String inprice;
	private String outprice;
	private String percent;
	private int praise;
	private String ispraise;
	/**
	 * false when the reply lacks it; setPraised lets the screen change it after loading.
	 */
	private boolean praised;
	/**
	 * Stored as the long received; no unit is assumed here.
	 */
	private long sendTime;

	public ArrayList<DiscoveryBean> getList() {
		return list;
	}

	public void setList(ArrayList<DiscoveryBean> list) {
		this.list = list;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public long getuId() {
		return uId;
	}

	public void setuId(long uId) {
		this.uId = uId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getInprice() {
		return inprice;
	}

	public void setInprice(String inprice) {
		this.inprice = inprice;
	}

	public String getOutprice() {
		return outprice;
	}

	public void setOutprice(String outprice) {
		this.outprice = outprice;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
