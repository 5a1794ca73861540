/*
 * Checked exception NetUtils readers throw on too-short arrays.
 */
package com.prilavia.jinxin.im.encrypt;

public class DataTranslateException extends Exception {

	private static final long serialVersionUID = -1549549583129122004L;
}
