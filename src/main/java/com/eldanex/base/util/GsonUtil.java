/*
 * Each call builds a new Gson from one shared public builder that formats dates as
 * yyyyMMdd'T'HHmmss.
 */
package com.eldanex.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
	public static final GsonBuilder dateFormatGsonBuilder = new GsonBuilder().setDateFormat("yyyyMMdd'T'HHmmss");
	
	
	public static Gson newGsonInstance(){
		return dateFormatGsonBuilder.create();
	}
}
