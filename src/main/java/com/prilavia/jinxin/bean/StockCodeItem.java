/*
 * Declares no members, so it carries only what BaseBean defines.
 */
package com.prilavia.jinxin.bean;

public class StockCodeItem extends BaseBean {
}
