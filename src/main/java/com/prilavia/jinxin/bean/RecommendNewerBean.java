/*
 * Describes one recommended user with a face image, a uid and a count. It can nest further entries
 * of the same type through lists.
 */
package com.prilavia.jinxin.bean;

import java.util.List;

/**
 * @category 大V推荐
 */
public class RecommendNewerBean extends GenericBean {
	private static final long serialVersionUID = 1L;

	private String faceurl;
	private String uid;
	private int u_num;
	private String face;
	private List<RecommendNewerBean> lists;

	public String getFaceurl() {
		// Reads through getFace, so the result is the face field. A value given to setFaceurl
		// shows up only in toString.
		return getFace();
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getU_num() {
		return u_num;
	}

	public void setU_num(int u_num) {
		this.u_num = u_num;
	}

	public List<RecommendNewerBean> getLists() {
		return lists;
	}

	public void setLists(List<RecommendNewerBean> lists) {
		this.lists = lists;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	@Override
	public String toString() {
		return "RecommendNewerBean [faceurl=" + faceurl + ", uid=" + uid + ", u_num=" + u_num + ", lists=" + lists + "]";
	}

}
