/*
 * GenericBean subclass that adds no fields, only its own serialVersionUID.
 */
package com.prilavia.jinxin.bean;

/**
 * 个股讨论
 */
public class CommentStockBean extends GenericBean {

	private static final long serialVersionUID = 1L;
}
