/*
 * Gives every request reply a shared success test, plus fields the caller sets afterwards to route
 * the reply.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply of BaseActivity/BaseFragment.request(): Gson fills ret (and the subclass's own fields)
 * from the server's JSON; msgId, apiId and exception are set by the caller afterwards. Like
 * GenericBean, ret 0 means the server did the work. exception is transient: Gson must not
 * reflect into Throwable.
 */
public class ResultBean extends BaseBean {

	private static final long serialVersionUID = 6391702848391205187L;

	private int ret;
	private int msgId;
	private int apiId;
	private transient Exception exception;

	/**
	 * Tests ret alone; a reply without a ret value leaves it at 0, so success() returns true in
	 * that case as well.
	 */
	public boolean success() {
		return ret == 0;
	}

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

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
