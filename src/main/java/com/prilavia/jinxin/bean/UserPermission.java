/*
 * Ties a user id and a room id to a roleId, together with name, faceUrl and serverToken for that
 * user; every field has a getter and a setter.
 */
package com.prilavia.jinxin.bean;

/**
 * The user's role in the current room (Gson, cached with FileUtil.saveLocalObj).
 */
public class UserPermission extends BaseBean {

	private static final long serialVersionUID = 2095321622942152428L;

	private int ret;
	private long userId;
	/**
	 * An int, while userId is a long, so the two cannot be swapped for one another.
	 */
	private int roomId;
	/**
	 * An int with no values fixed in this class; compare it only against the role ids the server
	 * sends.
	 */
	private int roleId;
	private String name;
	private String faceUrl;
	/**
	 * Not transient, so it goes into serialized copies along with the other fields.
	 */
	private String serverToken;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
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

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getServerToken() {
		return serverToken;
	}

	public void setServerToken(String serverToken) {
		this.serverToken = serverToken;
	}
}
