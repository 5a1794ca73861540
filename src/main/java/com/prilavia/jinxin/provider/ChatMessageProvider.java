/*
 * Serves the chat_message table through TableProvider, opening it with ChatMessageDBHelper, and
 * refuses any inserted row that lacks the required columns.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.ChatMessageDBHelper;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;

/**
 * 会话列表 provider over the chat_message table, one row per conversation; by default the newest conversation comes first.
 */
public class ChatMessageProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.chat_message";

	private static final String TABLE = "chat_message";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public ChatMessageProvider() {
		super(AUTHORITY, TABLE, "_userId", "_messageTime DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new ChatMessageDBHelper(context);
	}

	@Override
	protected String[] requiredColumns() {
		// Every insert, single or bulk, must give these columns or it throws
		// IllegalArgumentException. In a bulk insert this rolls back the whole batch.
		return ChatMessageBuilder.ChatMessageColumns.REQUIRED_COLUMNS;
	}
}
