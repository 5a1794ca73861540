/*
 * Holds one studio's basic information: ids, type and property codes, follow and online flags,
 * display text, and counts of people, teachers, articles and stocks. The static getStudioBean
 * builds a new instance by copying the shared fields from an AttStudioBean. studioList lets one
 * bean carry a list of further studios. Apart from that copy and toString, every member is a plain
 * getter or setter.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * @category 直播间基本信息bean
 */
public class StudioBean extends GenericBean {

	private static final long serialVersionUID = -2288838001513993229L;

	/**
	 * Copies twelve fields one by one. isPrivate, hotLevel, the four counts and studioList keep
	 * their defaults (0 or null) in the result. A null bean throws NullPointerException at the
	 * first getter call.
	 */
	public static StudioBean getStudioBean(AttStudioBean bean) {
		StudioBean studioBean = new StudioBean();
		studioBean.setId(bean.getId());
		studioBean.setOfficeId(bean.getOfficeId());
		studioBean.setUserId(bean.getUserId());
		// Goes through Integer.valueOf and then unboxing. If bean.getType() yields text that is
		// not an integer, the copy stops with a NumberFormatException.
		studioBean.setType(Integer.valueOf(bean.getType()));
		studioBean.setProperty(bean.getProperty());
		studioBean.setAtten(bean.getAtten());
		studioBean.setOnline(bean.getOnline());
		studioBean.setLogoUrl(bean.getLogoUrl());
		studioBean.setDescription(bean.getDescription());
		studioBean.setName(bean.getName());
		studioBean.setIsatten(bean.getIsatten());
		studioBean.setInvidId(bean.getInvidId());
		return studioBean;
	}

	/**
	 * Nested studios of this same type. It stays null unless setStudioList is called and is
	 * otherwise read only by toString.
	 */
	private ArrayList<StudioBean> studioList;

	public ArrayList<StudioBean> getStudioList() {
		return studioList;
	}

	public void setStudioList(ArrayList<StudioBean> studioList) {
		this.studioList = studioList;
	}

	private int id;// 直播间Id
	private int officeId;
	private long userId;// 用户Id
	private int type;// 类型
	private int property;// 性质
	private int atten;// 关注 :1 = 关注, 0=没关注
	private int online;// 在线状态：1=在线，0=不在线
	private String logoUrl;// 工作室图片
	private String description;// 描述
	private String name;// 工作室名字
	/**
	 * Kept as a String, separate from the int atten. getStudioBean copies both exactly as the
	 * source gives them.
	 */
	private String isatten;
	private long invidId;
	private int isPrivate;
	private String hotLevel;

	/**
	 * getStudioBean never sets these four counts, so they stay 0 until their own setters run.
	 */
	private int peopleNum;
	private int teacherNum;
	private int articleNum;
	private int stockNum;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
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

	public long getInvidId() {
		return invidId;
	}

	public void setInvidId(long invidId) {
		this.invidId = invidId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getIsatten() {
		return isatten;
	}

	public void setIsatten(String isatten) {
		this.isatten = isatten;
	}

	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	public int getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}

	public int getTeacherNum() {
		return teacherNum;
	}

	public void setTeacherNum(int teacherNum) {
		this.teacherNum = teacherNum;
	}

	public int getArticleNum() {
		return articleNum;
	}

	public void setArticleNum(int articleNum) {
		this.articleNum = articleNum;
	}

	public int getStockNum() {
		return stockNum;
	}

	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}

	public String getHotLevel() {
		return hotLevel;
	}

	public void setHotLevel(String hotLevel) {
		this.hotLevel = hotLevel;
	}

	@Override
	public String toString() {
		// Prints every field, including the nested studioList, whose entries print through their
		// own toString.
		return "StudioBean [studioList=" + studioList + ", id=" + id + ", officeId=" + officeId + ", userId=" + userId
				+ ", type=" + type + ", property=" + property + ", atten=" + atten + ", online=" + online + ", logoUrl="
				+ logoUrl + ", description=" + description + ", name=" + name + ", isatten=" + isatten + ", invidId="
				+ invidId + ", isPrivate=" + isPrivate + ", hotLevel=" + hotLevel + ", peopleNum=" + peopleNum
				+ ", teacherNum=" + teacherNum + ", articleNum=" + articleNum + ", stockNum=" + stockNum + "]";
	}

}
