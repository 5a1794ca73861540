/*
 * Serves the attStudio table through TableProvider under its own authority, opening it with
 * AttStudioDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.AttStudioDBHelper;

/**
 * 关注房间 provider over the attStudio table; by default the room with the newest message comes first.
 */
public class AttStudioProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.attStudio";

	private static final String TABLE = "attStudio";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public AttStudioProvider() {
		// _userId is the column set to NULL when an empty row is inserted. A caller's own sort
		// order replaces _messageTime DESC.
		super(AUTHORITY, TABLE, "_userId", "_messageTime DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new AttStudioDBHelper(context);
	}
}
