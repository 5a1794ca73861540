/*
 * Empty serializable base that FavoriteItem and other beans extend.
 */
package com.prilavia.jinxin.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 589395456939933563L;

}
