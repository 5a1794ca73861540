/*
 * An immutable name and value; toString gives "name=value", e.g. "a=1", with a null part printed
 * as "null".
 */
package com.eldanex.base.util;

/**
 * One request parameter or header, read through its public fields.
 */
public class NameValuePair {
	public final String name;
	public final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
