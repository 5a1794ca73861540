/*
 * Holds one summary row per conversation, used for the conversation list. query returns the first
 * matching row as a ChatMessageBean, built by ChatMessageBuilder, or null when nothing matches.
 * updateUnreadMsgCountTo0 clears one conversation's unread count and notifies ChatMessageProvider
 * observers. Each call closes the database when it finishes.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.bean.ChatMessageBean;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;
import com.prilavia.jinxin.provider.ChatMessageProvider;

/**
 * 会话列表数据库: the chat_message table, one summary row per conversation (room, login user,
 * target, peer); writing a conversation again replaces its row.
 */
public class ChatMessageDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chat_message.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "chat_message";

	/**
	 * Writing a conversation again replaces its row under the four-part key. The row gets a new
	 * _id, and its message, time and count are taken from the new write.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_roomId INTEGER,"
			+ "_userId INTEGER,"
			+ "_targetGid INTEGER,"
			+ "_withUid INTEGER,"
			+ "_message TEXT,"
			+ "_property INTEGER,"
			+ "_messageTime INTEGER,"
			+ "_unreadMsgCount INTEGER,"
			+ "UNIQUE (_roomId, _userId, _targetGid, _withUid) ON CONFLICT REPLACE)";

	private final Context mContext;

	public ChatMessageDBHelper(Context context) {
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
	 * 查询第一条符合条件的会话，没有时返回null
	 */
	public ChatMessageBean query(String[] projection, String selection, String[] selectionArgs) {
		ChatMessageBean bean = null;
		Cursor cursor = null;
		try {
			// No order is given. When several rows match, which one comes first is up to SQLite.
			cursor = getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				// The builder reads from the cursor's current row, which moveToFirst has just
				// positioned.
				bean = new ChatMessageBuilder().build(cursor);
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
	 * 会话未读数清零
	 */
	public void updateUnreadMsgCountTo0(int roomId, long userId, long targetGid, long withUid) {
		ContentValues values = new ContentValues();
		// Only the count changes; the last message and its time stay as they were.
		values.put("_unreadMsgCount", 0);
		String where = "_roomId=? AND _userId=? AND _targetGid=? AND _withUid=?";
		String[] whereArgs = { String.valueOf(roomId), String.valueOf(userId), String.valueOf(targetGid),
				String.valueOf(withUid) };
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		// Observers are notified even when no row matched, for example for a conversation that was
		// never stored.
		mContext.getContentResolver().notifyChange(ChatMessageProvider.CONTENT_URI, null);
	}
}
