/*
 * Serves the userPermission table through TableProvider, opening it with UserPermissionDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.UserPermissionDBHelper;

/**
 * 用户房间权限 provider over the userPermission table.
 */
public class UserPermissionProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.userPermission";

	private static final String TABLE = "userPermission";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public UserPermissionProvider() {
		// There is no default order; _userId takes NULL when an empty row is inserted.
		super(AUTHORITY, TABLE, "_userId", null);
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new UserPermissionDBHelper(context);
	}
}
