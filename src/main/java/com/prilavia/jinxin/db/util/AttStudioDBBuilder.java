/*
 * Converts between AttStudioBean, one followed room of a user, and a row of the attStudio table.
 * build copies only the columns the cursor carries, so a narrow projection leaves the remaining
 * fields as a new AttStudioBean has them. deconstruct writes every bean field. The mapping matches
 * columns and fields by name, with one twist: the bean's id holds the room id from _roomId, not
 * the row's _id.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.AttStudioBean;

/**
 * 标题:AttStudioDBBuilder
 *    转换AttStudioBean对象的字段，或数据库字段转为AttStudioBean对象（关注的房间）
 *
 */
public class AttStudioDBBuilder extends DBBuilder<AttStudioBean> {

	/**
	 * Columns of the attStudio table. _targetId and _msgMessageCount are not bean fields: the
	 * callers put them into the values themselves, and the table gives them defaults.
	 */
	public static interface AttStudioColumns extends BaseColumns {
		/**
		 * This value is stored in the bean as id; _id from BaseColumns is the row key and is never
		 * read here.
		 */
		static final String _ROOMID = "_roomId";
		static final String _OFFICEID = "_officeId";
		static final String _STUDIONAME = "_studioName";
		static final String _TYPE = "_type";
		static final String _PROPERTY = "_property";
		static final String _ATTEN = "_atten";
		static final String _ONLINE = "_online";
		static final String _DESCRIPTION = "_description";
		static final String _INVIDID = "_invidId";
		static final String _LOGOURL = "_logoUrl";
		static final String _ISATTEN = "_isatten";
		static final String _USERID = "_userId";
		static final String _MESSAGE = "_message";
		static final String _MESSAGETIME = "_messageTime";
		static final String _UNREADMESSAGECOUNT = "_unReadMessageCount";
		static final String _TARGETID = "_targetId";
		static final String _MSGMESSAGECOUNT = "_msgMessageCount";
	}

	@Override
	public AttStudioBean build(Cursor c) {
		AttStudioBean bean = new AttStudioBean();
		int index = -1;
		// The room id goes into setId and the row's _id is ignored, so two rows for the same room
		// under different users build beans with equal ids.
		if ((index = c.getColumnIndex(AttStudioColumns._ROOMID)) != -1) {
			bean.setId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._OFFICEID)) != -1) {
			bean.setOfficeId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._STUDIONAME)) != -1) {
			bean.setName(c.getString(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._TYPE)) != -1) {
			bean.setType(c.getString(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._PROPERTY)) != -1) {
			bean.setProperty(c.getInt(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._ATTEN)) != -1) {
			bean.setAtten(c.getInt(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._ONLINE)) != -1) {
			bean.setOnline(c.getInt(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._DESCRIPTION)) != -1) {
			bean.setDescription(c.getString(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._INVIDID)) != -1) {
			// _invidId is read as a long, unlike the int ids above; reading it with getInt would
			// truncate values beyond the int range.
			bean.setInvidId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._LOGOURL)) != -1) {
			bean.setLogoUrl(c.getString(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._ISATTEN)) != -1) {
			// _isatten is read as text while _atten is an integer; they are separate columns and
			// nothing here derives one from the other.
			bean.setIsatten(c.getString(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._USERID)) != -1) {
			bean.setUserId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._MESSAGE)) != -1) {
			bean.setMessage(c.getString(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._MESSAGETIME)) != -1) {
			// This is read as a long, so values beyond the int range survive.
			bean.setMessageTime(c.getLong(index));
		}
		if ((index = c.getColumnIndex(AttStudioColumns._UNREADMESSAGECOUNT)) != -1) {
			bean.setUnReadMessageCount(c.getInt(index));
		}
		return bean;
	}

	@Override
	public ContentValues deconstruct(AttStudioBean t) {
		ContentValues values = new ContentValues();
		// deconstruct writes the same names build reads, so building a bean from a row written
		// from t gives back t's values for these fifteen fields, provided the column types hold
		// them unchanged.
		values.put(AttStudioColumns._ROOMID, t.getId());
		values.put(AttStudioColumns._OFFICEID, t.getOfficeId());
		values.put(AttStudioColumns._STUDIONAME, t.getName());
		values.put(AttStudioColumns._TYPE, t.getType());
		values.put(AttStudioColumns._PROPERTY, t.getProperty());
		values.put(AttStudioColumns._ATTEN, t.getAtten());
		values.put(AttStudioColumns._ONLINE, t.getOnline());
		values.put(AttStudioColumns._DESCRIPTION, t.getDescription());
		values.put(AttStudioColumns._INVIDID, t.getInvidId());
		values.put(AttStudioColumns._LOGOURL, t.getLogoUrl());
		values.put(AttStudioColumns._ISATTEN, t.getIsatten());
		values.put(AttStudioColumns._USERID, t.getUserId());
		values.put(AttStudioColumns._MESSAGE, t.getMessage());
		values.put(AttStudioColumns._MESSAGETIME, t.getMessageTime());
		values.put(AttStudioColumns._UNREADMESSAGECOUNT, t.getUnReadMessageCount());
		return values;
	}
}
