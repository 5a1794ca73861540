/*
 * Converts between ApplicationBean and the Cursor and ContentValues forms the DBBuilder base works
 * with: build reads a row and deconstruct writes one. Each column is looked up by name and copied
 * only when the cursor has it, so a query with a narrow projection gives a bean whose other fields
 * stay as a new ApplicationBean holds them.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.ApplicationBean;

/**
 * Maps ApplicationBean (open-account applications) to and from rows of the open_account table.
 * The bean's own id is stored as _application_id, which keeps it apart from the row's _id.
 */
public class ApplicationBuilder extends DBBuilder<ApplicationBean> {

	/**
	 * These column names are shared by this builder and the table; BaseColumns adds _id, which
	 * build never reads.
	 */
	public interface ApplicationColumns extends BaseColumns {
		String _APPLICATION_ID = "_application_id";
		String _ROOMID = "_roomId";
		String _USERID = "_userId";
		String _NAME = "_name";
		String _PHONE = "_phone";
		String _PROVINCE = "_province";
		String _CITY = "_city";
		String _OP_TIME = "_op_time";
		String _UNREADCOUNT = "_unReadCount";
	}

	@Override
	public ApplicationBean build(Cursor c) {
		ApplicationBean bean = new ApplicationBean();
		int index = -1;
		// getColumnIndex returns -1 for a column the cursor lacks, which is how the missing case
		// is skipped; the assignment inside the test leaves index ready for the read.
		if ((index = c.getColumnIndex(ApplicationColumns._APPLICATION_ID)) != -1) {
			bean.setId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._ROOMID)) != -1) {
			bean.setRoomId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._USERID)) != -1) {
			bean.setUserId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._NAME)) != -1) {
			bean.setName(c.getString(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._PHONE)) != -1) {
			bean.setPhone(c.getString(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._PROVINCE)) != -1) {
			bean.setProvince(c.getString(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._CITY)) != -1) {
			bean.setCity(c.getString(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._OP_TIME)) != -1) {
			bean.setOp_time(c.getString(index));
		}
		if ((index = c.getColumnIndex(ApplicationColumns._UNREADCOUNT)) != -1) {
			bean.setUnReadCount(c.getInt(index));
		}
		return bean;
	}

	@Override
	public ContentValues deconstruct(ApplicationBean t) {
		ContentValues values = new ContentValues();
		// Every field is written, null strings included, so an update with these values overwrites
		// all nine columns, not only the changed ones.
		values.put(ApplicationColumns._APPLICATION_ID, t.getId());
		values.put(ApplicationColumns._ROOMID, t.getRoomId());
		values.put(ApplicationColumns._USERID, t.getUserId());
		values.put(ApplicationColumns._NAME, t.getName());
		values.put(ApplicationColumns._PHONE, t.getPhone());
		values.put(ApplicationColumns._PROVINCE, t.getProvince());
		values.put(ApplicationColumns._CITY, t.getCity());
		values.put(ApplicationColumns._OP_TIME, t.getOp_time());
		values.put(ApplicationColumns._UNREADCOUNT, t.getUnReadCount());
		return values;
	}
}
