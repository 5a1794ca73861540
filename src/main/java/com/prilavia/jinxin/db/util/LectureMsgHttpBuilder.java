/*
 * Converts between LectureHttpBean and a row of lecture message columns through the bean's setters
 * and getters. It uses the same column name strings as LectureMsgBuilder, and build and
 * deconstruct both cover eight of them, leaving out pack id and data length. build creates a fresh
 * bean per call and fills only the fields whose columns the cursor contains.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.LectureHttpBean;

/**
 * 标题:LectureMsgHttpBuilder
 *    转换LectureHttpBean对象为数据库字段，或数据库字段转为LectureHttpBean对象
 * 
 */
public class LectureMsgHttpBuilder extends DBBuilder<LectureHttpBean> {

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
	public LectureHttpBean build(Cursor c) {
		LectureHttpBean mHttpBean = new LectureHttpBean();
		int index = -1;
		// Each lookup returns -1 for a column absent from the cursor; the setter is then skipped
		// and the bean field keeps its default.
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTUREID)) != -1) {
			mHttpBean.setM_lecture_id(c.getLong(index));
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURERID)) != -1) {
			mHttpBean.setM_lecturer_id(c.getLong(index));
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURETIME)) != -1) {
			mHttpBean.setM_lecture_time(c.getLong(index));
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._PROPERTY)) != -1) {
			mHttpBean.setProperty(c.getInt(index));
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._LECTURE)) != -1) {
			mHttpBean.setM_lecture(c.getString(index));
		}
		// Room id is read with getInt here, whereas LectureMsgBuilder reads the same column with
		// getLong.
		if ((index = c.getColumnIndex(LectureMsgColumns._ROOMID)) != -1) {
			mHttpBean.setRoomId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._USERID)) != -1) {
			mHttpBean.setUserId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(LectureMsgColumns._UNREADCOUNT)) != -1) {
			mHttpBean.setUnReadCount(c.getInt(index));
		}
		
		return mHttpBean;
	}
	

	@Override
	public ContentValues deconstruct(LectureHttpBean t) {
		// A bean from build can be passed straight back here to write the same eight columns it
		// was filled from.
		ContentValues values = new ContentValues();
		values.put(LectureMsgColumns._LECTUREID, t.getM_lecture_id());
		values.put(LectureMsgColumns._LECTURERID, t.getM_lecturer_id());
		values.put(LectureMsgColumns._LECTURETIME, t.getM_lecture_time());
		values.put(LectureMsgColumns._PROPERTY, t.getProperty());
		values.put(LectureMsgColumns._LECTURE, t.getM_lecture());
		values.put(LectureMsgColumns._UNREADCOUNT, t.getUnReadCount());
		values.put(LectureMsgColumns._USERID, t.getUserId());
		values.put(LectureMsgColumns._ROOMID, t.getRoomId());
		return values;
	}

}
