/*
 * Maps lecture messages between cursor rows and two bean types by reading and writing their public
 * fields directly. deconstruct writes all ten LectureMsgColumns, build reads all ten into a new
 * LectureMsgBean, and buildViewPointBean reads seven of them into a ViewPointBean, skipping room
 * id, user id and unread count. Lookups are by column name, so the same query result can feed
 * either method, and a missing column just leaves that field at its default.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.LectureMsgBean;
import com.prilavia.jinxin.bean.ViewPointBean;

public class LectureMsgBuilder extends DBBuilder<LectureMsgBean> {

	/**
	 * The same ten name strings appear in LectureMsgHttpBuilder.LectureMsgColumns, so both
	 * builders address the same columns.
	 */
	public static interface LectureMsgColumns extends BaseColumns {
		static final String _LECTUREID = "_lectureId";
		static final String _LECTURERID = "_lecturerId";
		static final String _LECTURETIME = "_lectureTime";
		static final String _PROPERTY = "_property";
		static final String _LECTURE = "_lecture";
		static final String _ROOMID = "_roomId";
		static final String _USERID = "_userId";
		static final String _UNREADCOUNT = "_unReadCount";
		static final String _PACKID = "_packId";
		static final String _DATALENT = "_dataLen";
	}

	@Override
	public LectureMsgBean build(Cursor c) {
		LectureMsgBean bean = new LectureMsgBean();
		int index = -1;
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTUREID)) != -1) {
			bean.lectureId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURERID)) != -1) {
			bean.lecturerId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURETIME)) != -1) {
			bean.lectureTime = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._PROPERTY)) != -1) {
			bean.property = c.getInt(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURE)) != -1) {
			bean.lecture = c.getString(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._ROOMID)) != -1) {
			bean.roomId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._USERID)) != -1) {
			bean.userId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._UNREADCOUNT)) != -1) {
			bean.unReadCount = c.getInt(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._PACKID)) != -1) {
			bean.packId = c.getLong(index);
		}
		// dataLen is read with getShort, so the field receives a short value; deconstruct writes
		// it back under the same column name.
		if ((index = c.getColumnIndex(LectureMsgColumns._DATALENT)) != -1) {
			bean.dataLen = c.getShort(index);
		}
		return bean;
	}
	
	/**
	 * Not part of DBBuilder, so callers invoke it directly on a positioned cursor; roomId, userId
	 * and unReadCount are never set here and keep ViewPointBean's defaults.
	 */
	public ViewPointBean buildViewPointBean(Cursor c) {
		ViewPointBean bean = new ViewPointBean();
		int index = -1;
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTUREID)) != -1) {
			bean.lectureId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURERID)) != -1) {
			bean.lecturerId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURETIME)) != -1) {
			bean.lectureTime = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._PROPERTY)) != -1) {
			bean.property = c.getInt(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURE)) != -1) {
			bean.lecture = c.getString(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._PACKID)) != -1) {
			bean.packId = c.getLong(index);
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._DATALENT)) != -1) {
			bean.dataLen = c.getShort(index);
		}
		return bean;
	}

	@Override
	public ContentValues deconstruct(LectureMsgBean t) {
		// The puts follow a different order from build, which does not matter because
		// ContentValues is keyed by column name.
		ContentValues values = new ContentValues();
		values.put(LectureMsgColumns._LECTUREID, t.lectureId);
		values.put(LectureMsgColumns._LECTURERID, t.lecturerId);
		values.put(LectureMsgColumns._LECTURETIME, t.lectureTime);
		values.put(LectureMsgColumns._PROPERTY, t.property);
		values.put(LectureMsgColumns._LECTURE, t.lecture);
		values.put(LectureMsgColumns._UNREADCOUNT, t.unReadCount);
		values.put(LectureMsgColumns._USERID, t.userId);
		values.put(LectureMsgColumns._ROOMID, t.roomId);
		values.put(LectureMsgColumns._PACKID, t.packId);
		values.put(LectureMsgColumns._DATALENT, t.dataLen);
		return values;
	}

}
