/*
 * Class with no members, so its instances carry no data.
 */
package com.prilavia.jinxin.bean;

public class BinnerBeanSec {
}
