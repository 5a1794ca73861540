/*
 * Declares no fields of its own; anything it holds is inherited from BaseBean.
 */
package com.prilavia.jinxin.bean;

/**
 * A chat line of the hall list.
 */
public class HallChat extends BaseBean {

	private static final long serialVersionUID = 621862058503433974L;

}
