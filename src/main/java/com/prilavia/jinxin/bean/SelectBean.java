/*
 * Pairs a display name with an index; the one-argument constructor sets only name, leaving index
 * at 0 until setIndex is called.
 */
package com.prilavia.jinxin.bean;

/**
 * An item of SelectDialogFragment's list: the name it shows and its position in that list.
 */
public class SelectBean extends BaseBean {

	private static final long serialVersionUID = 2786640913315431542L;

	private String name;
	/**
	 * Has no getter in this class; it is written only through setIndex.
	 */
	private int index;

	public SelectBean() {
	}

	public SelectBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
