/*
 * Maps a StockInfoBean to and from a database row. deconstruct writes user, room, code, name and
 * time into their own columns and also stores the whole bean as Gson JSON in the content column.
 * build reads the plain columns back and takes only the content field out of that JSON.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.prilavia.jinxin.bean.StockInfoBean;

public class StockInfoDBBuilder extends DBBuilder<StockInfoBean> {
	public interface StockInfoColumns extends BaseColumns {
		String _USERID = "_userId";
		String _ROOMID = "_roomId";
		String _SCODE = "_scode";
		String _SNAME = "_sname";
		String _STIME = "_stime";
		String _CONTENT = "_content";
	}
	
	@Override
	public ContentValues deconstruct(StockInfoBean bean) {
		final ContentValues values = new ContentValues();
		values.put(StockInfoColumns._USERID, bean.getUserId());
		values.put(StockInfoColumns._ROOMID, bean.getRoomId());
		values.put(StockInfoColumns._SCODE, bean.getScode());
		values.put(StockInfoColumns._SNAME, bean.getSname());
		values.put(StockInfoColumns._STIME, bean.getStime());
		// The scalar columns written above repeat values that are also serialized inside this JSON
		// string.
		Gson gson = new Gson();
		String content = gson.toJson(bean);

		values.put(StockInfoColumns._CONTENT, content);
		return values;
	}

	@Override
	public StockInfoBean build(Cursor cursor) {
		final StockInfoBean bean = new StockInfoBean();

		// getColumnIndex returns -1 when the cursor lacks the column, so a narrower projection
		// just leaves that field at the bean's default.
		int index = cursor.getColumnIndex(StockInfoColumns._USERID);
		if (index != -1) {
			bean.setUserId(cursor.getLong(index));
		}

		index = cursor.getColumnIndex(StockInfoColumns._ROOMID);
		if (index != -1) {
			bean.setRoomId(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(StockInfoColumns._SCODE);
		if (index != -1) {
			bean.setScode(cursor.getString(index));
		}

		index = cursor.getColumnIndex(StockInfoColumns._SNAME);
		if (index != -1) {
			bean.setSname(cursor.getString(index));
		}
		 index = cursor.getColumnIndex(StockInfoColumns._STIME);
	        if (index != -1) {
	        	bean.setStime(cursor.getLong(index));
	        }
		// Only getContent is copied from the parsed JSON; user, room, code, name and time keep the
		// values already read from their own columns.
		index = cursor.getColumnIndex(StockInfoColumns._CONTENT);
		if (index != -1) {
			
			Gson gson = new Gson();
			StockInfoBean bean1 = gson.fromJson(cursor.getString(index),
					StockInfoBean.class);
			bean.setContent(bean1.getContent());
		}

		return bean;
	}
}
