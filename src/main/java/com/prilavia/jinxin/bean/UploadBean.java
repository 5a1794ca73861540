/*
 * Reads the upload reply in two levels: state and message at the top, and a nested Content object
 * whose data field carries the result. A reply without a content object leaves content null, so
 * calling getContent().getData() then throws NullPointerException; check content first.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply of a file upload: state 0 = done, content.data = the file's URL.
 */
public class UploadBean extends BaseBean {

	private static final long serialVersionUID = 3241949580022239634L;

	/**
	 * An int, so an absent state reads as 0, the same value as done.
	 */
	private int state;
	private String message;
	private Content content;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * What the upload gave back.
	 */
	public static class Content extends BaseBean {

		private static final long serialVersionUID = 980499075504200395L;

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
