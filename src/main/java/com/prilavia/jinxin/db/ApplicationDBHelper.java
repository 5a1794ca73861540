/*
 * Owns the SQLite file and table for account-opening applications. onCreate makes the table,
 * onUpgrade drops and recreates it, and the two methods read one row or clear unread marks. Each
 * method opens the database through the helper and closes it in finally, so every call reopens it.
 * After the update, observers of ApplicationProvider.CONTENT_URI are told that the data changed.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.db.util.ApplicationBuilder;
import com.prilavia.jinxin.provider.ApplicationProvider;

/**
 * 开户申请数据库: the open_account table (columns of db.util.ApplicationBuilder), one row per
 * application of a room and login user; an application written again replaces the old row.
 * _unReadCount 1 marks an unread application.
 */
public class ApplicationDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "open_account.db";
	/**
	 * Raising this runs onUpgrade, which drops the table and every row stored in it.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "open_account";

	/**
	 * With ON CONFLICT REPLACE, inserting an existing room, user and application id deletes the
	 * old row and inserts the new one, which receives a fresh _id.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_application_id INTEGER,"
			+ "_roomId INTEGER,"
			+ "_userId INTEGER,"
			+ "_name TEXT,"
			+ "_phone TEXT,"
			+ "_province TEXT,"
			+ "_city TEXT,"
			+ "_op_time TEXT,"
			+ "_unReadCount INTEGER,"
			+ "UNIQUE (_roomId, _userId, _application_id) ON CONFLICT REPLACE)";

	private final Context mContext;

	public ApplicationDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Kept to reach the ContentResolver for change notifications.
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 查询第一条符合条件的申请，没有时返回null
	 */
	public ApplicationBean queryApplication(String[] projection, String selection, String[] selectionArgs) {
		ApplicationBean bean = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);
			// Rows after the first are never read, and no orderBy is passed, so which row comes
			// first is whatever order SQLite returns.
			if (cursor.moveToFirst()) {
				bean = new ApplicationBuilder().build(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closes the helper's database even when the query throws, so the next call opens it
			// again.
			close();
		}
		return bean;
	}

	/**
	 * 未读申请置为已读
	 */
	public void upgradeUnreadToRead(int roomId, long userId) {
		ContentValues values = new ContentValues();
		values.put("_unReadCount", 0);
		String where = "_roomId=? AND _userId=? AND _unReadCount=?";
		// The arguments are bound as strings; the INTEGER affinity of these columns lets "12"
		// match a stored 12.
		String[] whereArgs = { String.valueOf(roomId), String.valueOf(userId), "1" };
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		// Runs after close and outside the try, and the update's row count is not checked, so
		// observers are notified even when no row changed.
		mContext.getContentResolver().notifyChange(ApplicationProvider.CONTENT_URI, null);
	}
}
