/*
 * Carries the outcome of the update check with every value as text: version code and name,
 * download URL, change log and a must-update flag. Because versionCode is a String, comparing it
 * with an installed integer version needs parsing first; for example, "12" parses to 12, which
 * exceeds an installed 11.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to the update check.
 */
public class UpdateBean extends BaseBean {

	private static final long serialVersionUID = 4184846029852046402L;

	private int ret;
	private String msg;
	/**
	 * Parsing a non-numeric value throws NumberFormatException, so guard the parse.
	 */
	private String versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	/**
	 * A String rather than a boolean; its accepted values are not fixed in this class, so callers
	 * compare its text.
	 */
	private String mustUpdate;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}
}
