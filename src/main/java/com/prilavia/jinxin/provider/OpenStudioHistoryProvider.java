/*
 * Serves the openStudioHistory table through TableProvider, opening it with OpenStudioDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.OpenStudioDBHelper;

/**
 * 浏览历史 provider over the openStudioHistory table; by default the room entered last comes first.
 */
public class OpenStudioHistoryProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.openStudioHistory";

	private static final String TABLE = "openStudioHistory";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public OpenStudioHistoryProvider() {
		// The default order is highest _id first. A caller's own order replaces it, and _userId
		// takes NULL on an empty insert.
		super(AUTHORITY, TABLE, "_userId", "_id DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new OpenStudioDBHelper(context);
	}
}
