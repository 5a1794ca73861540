/*
 * Declares no fields of its own, so everything it carries comes from GenericBean.
 */
package com.prilavia.jinxin.bean;

/**
 * @category 关注的列表
 */
public class PayAttentionBean extends GenericBean {
	private static final long serialVersionUID = 1L;

}
