/*
 * Stores one permission row per room and user, and returns the most recently written one. The
 * table schema takes its column names from UserPermissionColumns, the same constants that
 * UserPermissionDBBuilder uses to read rows. That keeps the stored columns and the bean reader in
 * step.
 */
package com.prilavia.jinxin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.db.util.UserPermissionDBBuilder;
import com.prilavia.jinxin.db.util.UserPermissionDBBuilder.UserPermissionColumns;

/**
 * 用户房间权限数据库: the userPermission table (columns of db.util.UserPermissionDBBuilder), one
 * row per room and user; the permission written again for them replaces the old row.
 */
public class UserPermissionDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "userPermission.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "userPermission";

	/**
	 * Building the column names from the shared constants means a renamed column changes both the
	 * schema and the reader at once.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ UserPermissionColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ UserPermissionColumns._ROOMID + " INTEGER,"
			+ UserPermissionColumns._USERID + " INTEGER,"
			+ UserPermissionColumns._NAME + " TEXT,"
			+ UserPermissionColumns._FACEURL + " TEXT,"
			+ UserPermissionColumns._ROOLID + " INTEGER,"
			+ UserPermissionColumns._SERVERTOKEN + " TEXT,"
			+ UserPermissionColumns._AUTH + " TEXT,"
			+ "UNIQUE (" + UserPermissionColumns._ROOMID + ", " + UserPermissionColumns._USERID
			+ ") ON CONFLICT REPLACE)";

	public UserPermissionDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 最近一次写入的权限，没有时返回null
	 */
	public UserPermission getUserPermission() {
		UserPermission permission = null;
		Cursor cursor = null;
		try {
			// There is no filter, so the row comes from any room or user. Ordering by _id
			// descending with a limit of 1 returns the latest write, because REPLACE gives a
			// rewritten row a new, larger _id.
			cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
					UserPermissionColumns._ID + " DESC", "1");
			if (cursor.moveToFirst()) {
				// An empty table leaves permission null, which is what the caller gets back.
				permission = new UserPermissionDBBuilder().build(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return permission;
	}
}
