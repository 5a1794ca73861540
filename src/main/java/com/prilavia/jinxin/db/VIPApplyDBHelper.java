/*
 * Creates and upgrades the local SQLite file that holds VIP applications, and offers two direct
 * operations on it: a check for whether an application exists, and marking a room's unread
 * applications as read. Each operation opens the database through SQLiteOpenHelper and closes the
 * helper when it is done, so no connection stays open between calls. After updating, the helper
 * notifies VIPApplyProvider.CONTENT_URI so that observers reload.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.provider.VIPApplyProvider;

/**
 * VIP申请数据库: the vipTable table (columns of db.util.VipApplyBuilder), one row per application
 * of a room and login user; an application written again replaces the old row. _unreadStatus 1
 * marks an unread application.
 */
public class VIPApplyDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "vipTable.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "vipTable";

	/**
	 * The UNIQUE clause with ON CONFLICT REPLACE makes SQLite delete the old row for the same
	 * _userId, _roomId and _vipId and insert a new one, so the replacement gets a new _id.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_vipId INTEGER,"
			+ "_userId INTEGER,"
			+ "_roomId INTEGER,"
			+ "_user_id INTEGER,"
			+ "_applyTime TEXT,"
			+ "_applyFlag TEXT,"
			+ "_opDate TEXT,"
			+ "_inviteId TEXT,"
			+ "_opName TEXT,"
			+ "_applyFlagSorry TEXT,"
			+ "_unreadStatus INTEGER,"
			+ "_applyMemo TEXT,"
			+ "_time INTEGER,"
			+ "UNIQUE (_userId, _roomId, _vipId) ON CONFLICT REPLACE)";

	private final Context mContext;

	public VIPApplyDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored applications are lost rather than
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 是否存在符合条件的申请
	 */
	public boolean queryVIPApply(String[] projection, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);
			// moveToFirst is true only when at least one row matches; with a null selection, that
			// means the table is not empty.
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 未读申请置为已读
	 */
	public void updateUnreadToRead(long userId, int roomId) {
		ContentValues values = new ContentValues();
		values.put("_unreadStatus", 0);
		String where = "_userId=? AND _roomId=? AND _unreadStatus=?";
		String[] whereArgs = { String.valueOf(userId), String.valueOf(roomId), "1" };
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		// Runs after close() and only when update did not throw; it fires even when no row
		// changed.
		mContext.getContentResolver().notifyChange(VIPApplyProvider.CONTENT_URI, null);
	}
}
