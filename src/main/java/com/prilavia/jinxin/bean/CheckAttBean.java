/*
 * Adds two strings, code and attNum, on top of the GenericBean fields.
 */
package com.prilavia.jinxin.bean;

public class CheckAttBean extends GenericBean{

	private static final long serialVersionUID = -1106396724687241107L;
	private String code;
	private String attNum;

	public String getAttNum() {
		return attNum;
	}

	public void setAttNum(String attNum) {
		this.attNum = attNum;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// getRet() comes from GenericBean, so the text also shows that inherited value.
		return "CheckAttBean [code=" + code + ", attNum=" + attNum + ", getRet()=" + getRet() + "]";
	}
	
	
}
