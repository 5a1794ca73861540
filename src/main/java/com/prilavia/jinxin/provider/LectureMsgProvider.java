/*
 * Serves the lectureMsg table through TableProvider using LectureMsgDBHelper, and allows raw
 * SELECT statements through query.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.LectureMsgDBHelper;

/**
 * 观点 provider over the lectureMsg table. A query with no projection whose selection is a whole SELECT statement runs
 * that statement with the selection arguments.
 */
public class LectureMsgProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.lectureMsg";

	private static final String TABLE = "lectureMsg";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public LectureMsgProvider() {
		// Without a caller's order, rows come newest _lectureTime first. The raw statement path
		// ignores this order.
		super(AUTHORITY, TABLE, "_userId", "_lectureTime DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new LectureMsgDBHelper(context);
	}

	@Override
	protected boolean runsSelectStatements() {
		return true;
	}
}
