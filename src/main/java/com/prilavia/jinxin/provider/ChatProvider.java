/*
 * Serves the chat table through TableProvider using ChatDBHelper. It requires certain columns on
 * insert and allows raw SELECT statements through query.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.ChatDBHelper;
import com.prilavia.jinxin.db.util.ChatBuilder;

/**
 * 聊天记录 provider over the chat table. A query with no projection whose selection is a whole SELECT statement runs
 * that statement with the selection arguments (the chat screens page and count messages that way).
 */
public class ChatProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.chat";

	private static final String TABLE = "chat";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public ChatProvider() {
		// Without a caller's order, messages come oldest first, by _messageTime ascending.
		super(AUTHORITY, TABLE, "_userId", "_messageTime ASC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new ChatDBHelper(context);
	}

	@Override
	protected String[] requiredColumns() {
		// An insert missing any of these columns throws IllegalArgumentException; in a bulk insert
		// it rolls back the whole batch.
		return ChatBuilder.ChatColumns.REQUIRED_COLUMNS;
	}

	@Override
	protected boolean runsSelectStatements() {
		return true;
	}
}
