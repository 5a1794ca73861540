/*
 * Serves the openStudio table through TableProvider, opening it with OpenStudioDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.OpenStudioDBHelper;

/**
 * 直播间列表 provider over the openStudio table; by default rows keep the order they were written in.
 */
public class OpenStudioProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.openStudio";

	private static final String TABLE = "openStudio";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public OpenStudioProvider() {
		// Sorts by _id ascending unless the caller gives an order; _userId takes NULL on an empty
		// insert.
		super(AUTHORITY, TABLE, "_userId", "_id ASC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new OpenStudioDBHelper(context);
	}
}
