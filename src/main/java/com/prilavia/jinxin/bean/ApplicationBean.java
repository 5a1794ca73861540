/*
 * Data holder for one account-opening application, filled by Gson from the list reply and from
 * local storage; the getters and setters do no checking.
 */
package com.prilavia.jinxin.bean;

/**
 * One account-opening application of a room (Gson list item); roomId, userId and
 * unReadCount are the local owner columns.
 */
public class ApplicationBean extends BaseBean {

	private static final long serialVersionUID = 4082304207705933225L;

	/**
	 * id, roomId and userId are public and also have accessors, so a direct field write and a
	 * setter call change the same state.
	 */
	public long id;
	public int roomId;
	public long userId;
	private String name;
	private String phone;
	private String province;
	private String city;
	/**
	 * Kept as the string the server sends; nothing here parses it.
	 */
	private String op_time;
	/**
	 * Stays 0 when the reply lacks it, since Gson leaves primitive fields at their defaults.
	 */
	private int unReadCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOp_time() {
		return op_time;
	}

	public void setOp_time(String op_time) {
		this.op_time = op_time;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
