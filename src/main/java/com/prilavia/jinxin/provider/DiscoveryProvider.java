/*
 * Serves the discovery table through TableProvider and allows raw SELECT statements through query.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.OpenStudioDBHelper;

/**
 * 发现 provider over the discovery table. A query with no projection whose selection is a whole SELECT statement runs
 * that statement with the selection arguments.
 */
public class DiscoveryProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.discovery";

	private static final String TABLE = "discovery";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public DiscoveryProvider() {
		// _uid, not _userId, is the column set to NULL on an empty insert. The default order is
		// newest _sendtime first.
		super(AUTHORITY, TABLE, "_uid", "_sendtime DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		// The discovery table is opened through OpenStudioDBHelper, the same helper the openStudio
		// providers use.
		return new OpenStudioDBHelper(context);
	}

	@Override
	protected boolean runsSelectStatements() {
		return true;
	}
}
