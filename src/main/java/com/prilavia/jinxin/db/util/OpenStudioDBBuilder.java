/*
 * Converts a StudioBean to and from a database row: deconstruct puts all eighteen
 * OpenStudioColumns into a ContentValues, and build reads the cursor's current row into a new
 * StudioBean through the matching setters. Both directions use the same column set, so a bean
 * written with deconstruct and queried back with those columns round-trips field for field.
 * Columns are found by name, so build accepts any projection and sets only the fields whose
 * columns exist.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.StudioBean;

/** 
 * 标题:OpenStudioDBBuilder
 *    转换StudioBean对象的字段，或数据库字段转为StudioBean对象
 * 
 */
public class OpenStudioDBBuilder extends DBBuilder<StudioBean> {
	/**
	 * Column names for the studio rows; extending BaseColumns adds _ID and _COUNT, which this
	 * class neither reads nor writes.
	 */
	public static interface OpenStudioColumns extends BaseColumns {
		static final String _ROOMID = "_roomId";
		static final String _OFFICEID = "_officeId";
		static final String _NAME = "_name";
		static final String _TYPE = "_type";
		static final String _PROPERTY = "_property";
		static final String _ATTEN = "_atten";
		static final String _ONLINE = "_online";
		static final String _DESCRIPTION = "_description";
		static final String _INVIDID = "_invidId";
		static final String _LOGOURL = "_logoUrl";
		static final String _ISATTEN = "_isatten";
		static final String _USERID = "_userId";
		static final String _ISPRIVATE = "_isPrivate";
		static final String _HOTLEVEL = "_hotLevel";
		static final String _PEOPLENUM = "_peopleNum";
		static final String _TEACHERNUM = "_teacherNum";
		static final String _ARTICLENUM = "_articleNum";
		static final String _STOCKNUM = "_stockNum";
		
	}

	@Override
	public StudioBean build(Cursor c) {
		StudioBean bean = new StudioBean();
		int index = -1;
		// The _roomId column feeds the bean's id, and deconstruct writes getId back to _roomId, so
		// the room id and the bean id are one value.
		if ((index = c.getColumnIndex(OpenStudioColumns._ROOMID)) != -1) {
			bean.setId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._OFFICEID)) != -1) {
			bean.setOfficeId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._NAME)) != -1) {
			bean.setName(c.getString(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._TYPE)) != -1) {
			bean.setType(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._PROPERTY)) != -1) {
			bean.setProperty(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._ATTEN)) != -1) {
			bean.setAtten(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._ONLINE)) != -1) {
			bean.setOnline(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._DESCRIPTION)) != -1) {
			bean.setDescription(c.getString(index));
		}
		// invidId is read as a long while officeId and the counts below are ints, matching the
		// getter types deconstruct stores.
		if ((index = c.getColumnIndex(OpenStudioColumns._INVIDID)) != -1) {
			bean.setInvidId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._LOGOURL)) != -1) {
			bean.setLogoUrl(c.getString(index));
		}
		// isatten is read as a string whereas atten above is an int; each matches the type
		// deconstruct puts for it.
		if ((index = c.getColumnIndex(OpenStudioColumns._ISATTEN)) != -1) {
			bean.setIsatten(c.getString(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._USERID)) != -1) {
			bean.setUserId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._ISPRIVATE)) != -1) {
			bean.setIsPrivate(c.getInt(index));
		}
		// hotLevel is read with getString, so the bean holds it as text rather than a number.
		if ((index = c.getColumnIndex(OpenStudioColumns._HOTLEVEL)) != -1) {
			bean.setHotLevel(c.getString(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._PEOPLENUM)) != -1) {
			bean.setPeopleNum(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._TEACHERNUM)) != -1) {
			bean.setTeacherNum(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._ARTICLENUM)) != -1) {
			bean.setArticleNum(c.getInt(index));
		}
		if ((index = c.getColumnIndex(OpenStudioColumns._STOCKNUM)) != -1) {
			bean.setStockNum(c.getInt(index));
		}
		return bean;
	}

	@Override
	public ContentValues deconstruct(StudioBean t) {
		// The put overload is chosen by each getter's return type, and no _ID is put, so the
		// values carry no row identity.
		ContentValues values = new ContentValues();
		values.put(OpenStudioColumns._ROOMID, t.getId());
		values.put(OpenStudioColumns._OFFICEID, t.getOfficeId());
		values.put(OpenStudioColumns._NAME, t.getName());
		values.put(OpenStudioColumns._TYPE, t.getType());
		values.put(OpenStudioColumns._PROPERTY, t.getProperty());
		values.put(OpenStudioColumns._ATTEN, t.getAtten());
		values.put(OpenStudioColumns._ONLINE, t.getOnline());
		values.put(OpenStudioColumns._DESCRIPTION, t.getDescription());
		values.put(OpenStudioColumns._INVIDID, t.getInvidId());
		values.put(OpenStudioColumns._LOGOURL, t.getLogoUrl());
		values.put(OpenStudioColumns._ISATTEN, t.getIsatten());
		values.put(OpenStudioColumns._USERID, t.getUserId());
		values.put(OpenStudioColumns._ISPRIVATE, t.getIsPrivate());
		values.put(OpenStudioColumns._HOTLEVEL, t.getHotLevel());
		values.put(OpenStudioColumns._PEOPLENUM, t.getPeopleNum());
		values.put(OpenStudioColumns._TEACHERNUM, t.getTeacherNum());
		values.put(OpenStudioColumns._ARTICLENUM, t.getArticleNum());
		values.put(OpenStudioColumns._STOCKNUM, t.getStockNum());
		return values;
	}
}
