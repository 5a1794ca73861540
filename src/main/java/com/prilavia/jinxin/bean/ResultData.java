/*
 * A plain holder with three fields; data is typed Object, so a receiver checks its runtime type,
 * for example with instanceof VolleyError, before casting.
 */
package com.prilavia.jinxin.bean;

/**
 * Envelope that IMService hands to every IMServiceHelperCallback: the message id, the api id of
 * the request and the parsed reply (a bean, a String or a VolleyError).
 */
public class ResultData {

	private int msgId;
	private int apiId;
	/**
	 * No type check happens when data is set; a wrong cast fails only when the receiver reads it.
	 */
	private Object data;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getApiId() {
		return apiId;
	}

	public void setApiId(int apiId) {
		this.apiId = apiId;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
