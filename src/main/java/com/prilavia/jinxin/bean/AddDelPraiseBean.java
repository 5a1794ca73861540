/*
 * Holds a praise or unpraise reply; ret, msg and result are filled through the setters or by
 * deserialization.
 */
package com.prilavia.jinxin.bean;

/**
 * Reply to praising or unpraising a discovery item.
 */
public class AddDelPraiseBean extends BaseBean {

	private static final long serialVersionUID = 3502232696758072905L;

	private int ret;
	private String msg;
	private String result;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
