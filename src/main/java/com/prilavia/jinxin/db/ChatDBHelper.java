/*
 * Stores chat messages and moves their delivery status from one state to another for a single
 * conversation, identified by room, login user, target and peer. Both public methods go through
 * updateDeliveryStatus, which changes only the rows still in the expected starting state. It
 * notifies ChatProvider observers only when at least one row actually changed.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.provider.ChatProvider;

/**
 * 聊天记录数据库: the chat table, one row per message (group or private), keyed by room, login
 * user, target, peer and server message id; a message stored again replaces the old row.
 * Delivery status: 3 received unread, 4 read or delivered, 5 sending, 6 send failed.
 */
public class ChatDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "chat";

	/**
	 * The unique key includes the server message id, so the same message received twice for one
	 * conversation is kept as a single row.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_roomId INTEGER,"
			+ "_userId INTEGER,"
			+ "_targetGid INTEGER,"
			+ "_withUid INTEGER,"
			+ "_direction INTEGER,"
			+ "_deliveryStatus INTEGER,"
			+ "_packId INTEGER,"
			+ "_dataLen INTEGER,"
			+ "_messageId INTEGER,"
			+ "_senderId INTEGER,"
			+ "_recverId INTEGER,"
			+ "_messageTime INTEGER,"
			+ "_property INTEGER,"
			+ "_message TEXT,"
			+ "UNIQUE (_roomId, _userId, _targetGid, _withUid, _messageId) ON CONFLICT REPLACE)";

	private final Context mContext;

	public ChatDBHelper(Context context) {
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
	 * 收到的未读消息（状态3）置为已读（状态4）
	 */
	public void updateDeliveryStatusToRead(int roomId, long userId, long targetGid, long withUid) {
		// Only rows currently in state 3 move to state 4; rows in any other state are left alone.
		updateDeliveryStatus(roomId, userId, targetGid, withUid, 3, 4);
	}

	/**
	 * 仍在发送中的消息（状态5）置为发送失败（状态6）
	 */
	public void updateDeliveryStatusToSendFailed(int roomId, long userId, long targetGid, long withUid) {
		// Used to turn messages still marked as sending into failed ones, without touching
		// messages that have already been sent or received.
		updateDeliveryStatus(roomId, userId, targetGid, withUid, 5, 6);
	}

	private void updateDeliveryStatus(int roomId, long userId, long targetGid, long withUid, int from, int to) {
		ContentValues values = new ContentValues();
		values.put("_deliveryStatus", to);
		// Putting the old status in the where clause makes this a conditional transition. A second
		// call with the same arguments finds no row to change.
		String where = "_roomId=? AND _userId=? AND _targetGid=? AND _withUid=? AND _deliveryStatus=?";
		String[] whereArgs = { String.valueOf(roomId), String.valueOf(userId), String.valueOf(targetGid),
				String.valueOf(withUid), String.valueOf(from) };
		int count;
		try {
			// update returns the number of rows it changed. The catch-less try only makes sure the
			// database is closed before that count is checked.
			count = getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		// When nothing changed, observers are not woken, so repeated calls do not cause needless
		// list reloads.
		if (count > 0) {
			mContext.getContentResolver().notifyChange(ChatProvider.CONTENT_URI, null);
		}
	}
}
