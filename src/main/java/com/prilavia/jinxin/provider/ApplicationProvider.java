/*
 * Serves the open_account table through TableProvider under its own authority and opens it with
 * ApplicationDBHelper. When the caller gives no order, rows come highest _application_id first.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.ApplicationDBHelper;

/**
 * 开户申请 provider over the open_account table. The table is aliased main_query, so a projection may count rows of the
 * same room and user with a subquery on main_query._roomId and main_query._userId.
 */
public class ApplicationProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.application";

	private static final String TABLE = "open_account";

	/**
	 * Matches TableProvider's contentUri, so observers registered here hear every change.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public ApplicationProvider() {
		super(AUTHORITY, TABLE, "_userId", "_application_id DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new ApplicationDBHelper(context);
	}
}
