/*
 * Serves the vipTable table through TableProvider, opening it with VIPApplyDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.VIPApplyDBHelper;

/**
 * VIP申请 provider over the vipTable table. The table is aliased main_query, so a projection may count rows of the
 * same room and user with a subquery on main_query._roomId and main_query._userId.
 */
public class VIPApplyProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.vipApply";

	private static final String TABLE = "vipTable";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public VIPApplyProvider() {
		// Without a caller's order, rows come highest _vipId first; _userId takes NULL on an empty
		// insert.
		super(AUTHORITY, TABLE, "_userId", "_vipId DESC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new VIPApplyDBHelper(context);
	}
}
