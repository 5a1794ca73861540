/*
 * Stores each room's lectures for a login user and answers the questions needed for paging and
 * unread marks. getOldestId and getLastId both go through queryLong, and they skip lectures that
 * are still being sent, using the SERVER_LECTURES filter. getReadOrUnread and getSpecialLecture
 * run the caller's own selection. updateUnReadMsg clears all unread marks of a room and notifies
 * LectureMsgProvider observers. Every method closes the database before returning.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.bean.LectureMsgBean;
import com.prilavia.jinxin.db.util.LectureMsgBuilder;
import com.prilavia.jinxin.provider.LectureMsgProvider;

/**
 * 观点数据库: the lectureMsg table (columns of db.util.LectureMsgBuilder), one row per lecture of
 * a room and login user; a lecture written again replaces the old row. A lecture the user has just
 * sent is stored under its pack id as lecture id until the server's id replaces it, so rows whose
 * _lectureId equals their _packId are not yet known to the server. _unReadCount 1 marks an unread
 * lecture.
 */
public class LectureMsgDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lectureMsg.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "lectureMsg";

	/**
	 * A lecture sent with its pack id as lecture id, and later stored under the server's id, makes
	 * two different keys. The pending row is kept unless it is deleted elsewhere.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_lectureId INTEGER,"
			+ "_lecturerId INTEGER,"
			+ "_lectureTime INTEGER,"
			+ "_property INTEGER,"
			+ "_lecture TEXT,"
			+ "_roomId INTEGER,"
			+ "_userId INTEGER,"
			+ "_unReadCount INTEGER,"
			+ "_packId INTEGER,"
			+ "_dataLen INTEGER,"
			+ "UNIQUE (_roomId, _userId, _lectureId) ON CONFLICT REPLACE)";

	/** Lectures the server knows: a real id, not the pack id of a lecture still being sent. */
	private static final String SERVER_LECTURES = "_roomId=? AND _userId=? AND _lectureId>0 AND _lectureId<>IFNULL(_packId, 0)";

	private final Context mContext;

	public LectureMsgDBHelper(Context context) {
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
	 * 本地最早的观点id，没有时为0
	 */
	public long getOldestId(int roomId, long userId) {
		// Example: rows with (lectureId 17, packId 17), (230, 17) and (250, null) give MIN 230.
		// The first row is excluded as pending, and IFNULL lets the null packId count as 0, so the
		// third row is included.
		return queryLong("SELECT MIN(_lectureId) FROM " + TABLE_NAME + " WHERE " + SERVER_LECTURES,
				new String[] { String.valueOf(roomId), String.valueOf(userId) });
	}

	/**
	 * 本地最新的观点id，没有时为0
	 */
	public int getLastId(int roomId, long userId) {
		// The long result is narrowed to int, so an id above Integer.MAX_VALUE would wrap around.
		return (int) queryLong("SELECT MAX(_lectureId) FROM " + TABLE_NAME + " WHERE " + SERVER_LECTURES,
				new String[] { String.valueOf(roomId), String.valueOf(userId) });
	}

	/**
	 * MIN and MAX over no rows still return one row holding NULL. The isNull check turns that case
	 * into 0 instead of reading the null as a number.
	 */
	private long queryLong(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 观点的未读状态：本地没有该观点时返回-1，否则返回其_unReadCount（1未读，0已读）
	 */
	public int getReadOrUnread(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// The caller's SQL has to return the _unReadCount column. Only the first row is read.
			cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
			if (!cursor.moveToFirst()) {
				return -1;
			}
			// Returns the stored value as it is, so values other than 0 and 1 pass straight
			// through.
			return cursor.getInt(cursor.getColumnIndex(LectureMsgBuilder.LectureMsgColumns._UNREADCOUNT));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 查询第一条符合条件的观点，没有时返回null
	 */
	public LectureMsgBean getSpecialLecture(String selection, String[] selectionArgs) {
		LectureMsgBean bean = null;
		Cursor cursor = null;
		try {
			// A null projection returns every column, so the builder can fill the whole bean.
			cursor = getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				bean = new LectureMsgBuilder().build(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return bean;
	}

	/**
	 * 房间内未读观点置为已读
	 */
	public void updateUnReadMsg(int roomId, long userId) {
		ContentValues values = new ContentValues();
		values.put(LectureMsgBuilder.LectureMsgColumns._UNREADCOUNT, 0);
		String where = "_roomId=? AND _userId=? AND _unReadCount=?";
		// Only rows that are currently 1 are changed; the "1" is matched against the INTEGER
		// column through its affinity.
		String[] whereArgs = { String.valueOf(roomId), String.valueOf(userId), "1" };
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		// The notification goes out even when the room had no unread lectures.
		mContext.getContentResolver().notifyChange(LectureMsgProvider.CONTENT_URI, null);
	}
}
