/*
 * Holds one lecture entry as plain fields with getters and setters on top of GenericBean. The same
 * type can also act as a container, since lists carries further LectureHttpBean entries. Nothing
 * is checked or derived: each setter stores its argument as given and each getter returns it.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;
import java.util.Arrays;

public class LectureHttpBean extends GenericBean {
	private static final long serialVersionUID = 1L;
	private String m_lecture;
	private long m_lecture_id;
	private long m_lecturer_id;
	private long m_lecture_time;
	private int property;
	private int unReadCount;
	private long userId;
	private int roomId;
	/**
	 * The array is stored and returned by reference, so setUrls and getUrls share the caller's
	 * array rather than a copy.
	 */
	private String[] urls;
	/**
	 * Entries of this same type, so one bean can carry a list of others; it stays null until
	 * setLists is called.
	 */
	private ArrayList<LectureHttpBean> lists;

	public String getM_lecture() {
		return m_lecture;
	}

	public void setM_lecture(String m_lecture) {
		this.m_lecture = m_lecture;
	}

	public long getM_lecture_id() {
		return m_lecture_id;
	}

	public void setM_lecture_id(long m_lecture_id) {
		this.m_lecture_id = m_lecture_id;
	}

	public long getM_lecture_time() {
		return m_lecture_time;
	}

	public void setM_lecture_time(long m_lecture_time) {
		this.m_lecture_time = m_lecture_time;
	}

	public int getProperty() {
		return property;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public String[] getUrls() {
		return urls;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	public long getM_lecturer_id() {
		return m_lecturer_id;
	}

	public void setM_lecturer_id(long m_lecturer_id) {
		this.m_lecturer_id = m_lecturer_id;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public ArrayList<LectureHttpBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<LectureHttpBean> lists) {
		this.lists = lists;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the url contents instead of the array identity. lists prints
		// through ArrayList, which calls each nested bean's toString in turn.
		return "LectureHttpBean [m_lecture=" + m_lecture + ", m_lecture_id=" + m_lecture_id + ", m_lecturer_id="
				+ m_lecturer_id + ", m_lecture_time=" + m_lecture_time + ", property=" + property + ", unReadCount="
				+ unReadCount + ", userId=" + userId + ", roomId=" + roomId + ", urls=" + Arrays.toString(urls)
				+ ", lists=" + lists + "]";
	}

}
