/*
 * Keeps a user's followed-room list together with each room's badge, last message and message
 * time. Every write goes through the private update, which writes, closes the database and then
 * notifies observers of AttStudioProvider's URI, so screens that watch the provider can query
 * again. All writes are keyed by room and user, except clear and updateAttStudioUserId, which
 * touch every row.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.provider.AttStudioProvider;

/**
 * 关注房间数据库: the attStudio table (columns of db.util.AttStudioDBBuilder), one row per followed
 * room of a user; a room written again replaces the old row. _msgMessageCount is the room's badge
 * on the followed list (-2 nothing new, -1 a new message, above 0 the unread count), _targetId the
 * kind of the last message.
 */
public class AttStudioDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "attStudio.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "attStudio";

	/**
	 * Because of the REPLACE conflict rule, writing the same room and user again deletes the old
	 * row and inserts a new one with a new _id. Inserts that leave out the badge columns get
	 * _targetId 1 and _msgMessageCount -2.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_roomId INTEGER,"
			+ "_officeId INTEGER,"
			+ "_studioName TEXT,"
			+ "_type TEXT,"
			+ "_property INTEGER,"
			+ "_atten INTEGER,"
			+ "_online INTEGER,"
			+ "_description TEXT,"
			+ "_invidId INTEGER,"
			+ "_logoUrl TEXT,"
			+ "_isatten TEXT,"
			+ "_userId INTEGER,"
			+ "_message TEXT,"
			+ "_messageTime INTEGER,"
			+ "_unReadMessageCount INTEGER,"
			+ "_targetId INTEGER DEFAULT 1,"
			+ "_msgMessageCount INTEGER DEFAULT -2,"
			+ "UNIQUE (_roomId, _userId) ON CONFLICT REPLACE)";

	private final Context mContext;

	public AttStudioDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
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
	 * 更新关注房间的未读数、最新消息及其时间
	 */
	public void updateUnreadCount(int roomId, long userId, int num, long time, String message) {
		ContentValues values = new ContentValues();
		// The count goes into _msgMessageCount, the badge column, and not into
		// _unReadMessageCount.
		values.put("_msgMessageCount", num);
		values.put("_messageTime", time);
		values.put("_message", message);
		// The ids are bound as strings. SQLite applies the INTEGER affinity of the columns to
		// them, so "5" matches the stored 5.
		update(values, "_roomId=? AND _userId=?", new String[] { String.valueOf(roomId), String.valueOf(userId) });
	}

	/**
	 * 进入房间后把房间的未读数置为count（0）
	 */
	public void updateUnreadCountToZero(int roomId, long userId, int count) {
		ContentValues values = new ContentValues();
		values.put("_msgMessageCount", count);
		// Only the badge changes; the last message and its time keep their values.
		update(values, "_roomId=? AND _userId=?", new String[] { String.valueOf(roomId), String.valueOf(userId) });
	}

	/**
	 * 清空关注列表
	 */
	public void clear() {
		try {
			// A null where clause deletes the rows of every user, not only those of the current
			// one.
			getWritableDatabase().delete(TABLE_NAME, null, null);
		} finally {
			close();
		}
		// Observers are told only after the delete and close, so a re-query sees the emptied
		// table.
		mContext.getContentResolver().notifyChange(AttStudioProvider.CONTENT_URI, null);
	}

	/**
	 * 关注列表归到（新登录的）用户名下
	 */
	public void updateAttStudioUserId(long userId) {
		ContentValues values = new ContentValues();
		values.put("_userId", userId);
		// With no where clause every row gets the new userId. The REPLACE rule also applies to
		// UPDATE, so if rooms (5, user 1) and (5, user 2) both become (5, user 3), only one of
		// those rows is left.
		update(values, null, null);
	}

	/**
	 * Observers are notified even when no row matched the where clause.
	 */
	private void update(ContentValues values, String where, String[] whereArgs) {
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		mContext.getContentResolver().notifyChange(AttStudioProvider.CONTENT_URI, null);
	}
}
