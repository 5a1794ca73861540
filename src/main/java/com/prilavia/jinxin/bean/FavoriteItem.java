/*
 * Serializable item tagged with an int type taken from the TYPE_ constants.
 */
package com.prilavia.jinxin.bean;

public class FavoriteItem extends BaseBean{

	private static final long serialVersionUID = 3376130710951635058L;

	public static final int TYPE_LIANJIE = 0x01;
	public static final int TYPE_TUPIAN = 0x02;
	public static final int TYPE_WENZHANG = 0x03;
	/**
	 * TYPE_DEFAULT and TYPE_WENZI both equal 4, so a switch can hold only one case for that value.
	 */
	public static final int TYPE_DEFAULT = 0x04;
	public static final int TYPE_WENZI = 0x04;
	public static final int TYPE_GUANDIAN = 0x05;
	public static final int TYPE_WENZIANDTUPIAN = 0x06;
	public static final int TYPE_WANGZHI = 0x07;
	public static final int TYPE_ALL = 0x0A;


	int type;


	/**
	 * type stays 0 here, which matches none of the constants.
	 */
	public FavoriteItem() {

	}

	public FavoriteItem(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

}
