/*
 * Holds the signed-in user's id, name, face URL, gender, province, city and serverToken, plus the
 * reply's ret. gender has a getter but no setter, so it is filled only reflectively, for example
 * by Gson.
 */
package com.prilavia.jinxin.bean;

/**
 * The signed-in user (Gson, cached with FileUtil.saveLocalObj).
 */
public class UserBean extends BaseBean {

	private static final long serialVersionUID = 379679680077324624L;

	/**
	 * Read from the reply that built this bean; it is 0 on a bean made by hand and never set.
	 */
	private int ret;
	/**
	 * A long, so ids beyond the int range are kept whole.
	 */
	private long id;
	private String name;
	private String face_url;
	private String gender;
	private String province;
	private String city;
	/**
	 * Not transient, so it is written out along with the other fields whenever the bean is
	 * serialized.
	 */
	private String serverToken;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	public String getGender() {
		return gender;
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

	public String getServerToken() {
		return serverToken;
	}

	public void setServerToken(String serverToken) {
		this.serverToken = serverToken;
	}
}
