/*
 * Data holder for a followed room. One class serves both the list reply, which sets ret and
 * studioList, and each room entry inside studioList, which sets the room fields. Whichever half
 * does not apply stays at default values, so callers read ret and studioList from the outer object
 * and the rest from the entries.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A followed room (Gson list item of "result"); the list reply holds them in studioList.
 */
public class AttStudioBean extends BaseBean {

	private static final long serialVersionUID = 2156812649644224589L;

	/**
	 * Set on the outer reply object; in room entries it stays 0 unless the server sends it.
	 */
	private int ret;
	/**
	 * Typed as this same class so Gson binds the nested room entries to it; null when the reply
	 * has no list.
	 */
	private ArrayList<AttStudioBean> studioList;
	private int id;
	private int officeId;
	private long userId;
	/**
	 * type and isatten are kept as the strings received, with no conversion.
	 */
	private String type;
	private int property;
	private int atten;
	private int online;
	private String logoUrl;
	private String description;
	private String name;
	private String isatten;
	private long invidId;
	private String message;
	/**
	 * messageTime and unReadMessageCount are stored as received with no unit conversion, and they
	 * stay 0 when missing.
	 */
	private long messageTime;
	private int unReadMessageCount;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public ArrayList<AttStudioBean> getStudioList() {
		return studioList;
	}

	public void setStudioList(ArrayList<AttStudioBean> studioList) {
		this.studioList = studioList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOfficeId() {
		return officeId;
	}

	public void setOfficeId(int officeId) {
		this.officeId = officeId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getProperty() {
		return property;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public int getAtten() {
		return atten;
	}

	public void setAtten(int atten) {
		this.atten = atten;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsatten() {
		return isatten;
	}

	public void setIsatten(String isatten) {
		this.isatten = isatten;
	}

	public long getInvidId() {
		return invidId;
	}

	public void setInvidId(long invidId) {
		this.invidId = invidId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public int getUnReadMessageCount() {
		return unReadMessageCount;
	}

	public void setUnReadMessageCount(int unReadMessageCount) {
		this.unReadMessageCount = unReadMessageCount;
	}
}
