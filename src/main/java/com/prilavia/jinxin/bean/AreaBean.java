/*
 * Serializable pair of a city and a province, each given by name and by string id.
 */
package com.prilavia.jinxin.bean;

import java.io.Serializable;

/**
 * 省市区域ID
 */
public class AreaBean implements Serializable {
	private static final long serialVersionUID = -1599735751651061797L;

	public String city;
	public String cityId;
	public String province;
	public String provinceId;
}
