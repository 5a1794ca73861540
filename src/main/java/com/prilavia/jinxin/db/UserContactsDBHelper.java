/*
 * Creates the userContacts table, a copy of the contacts schema held in its own database file,
 * userContacts.db.
 */
package com.prilavia.jinxin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前登录用户在各房间的成员信息: the userContacts table, same columns as contacts; a row written again replaces the old one.
 * Columns as in db.util.ContactsDBBuilder.
 */
public class UserContactsDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "userContacts.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "userContacts";

	/**
	 * The unique key is the same as in contacts: member, room and login user, with a REPLACE on
	 * conflict.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_userId INTEGER,"
			+ "_nickName TEXT,"
			+ "_headImg TEXT,"
			+ "_authorize INTEGER,"
			+ "_userProp INTEGER,"
			+ "_onlineState INTEGER,"
			+ "_onlineStateTime INTEGER,"
			+ "_clientType INTEGER,"
			+ "_clientDescrip TEXT,"
			+ "_userLevel INTEGER,"
			+ "_lastLoginTime INTEGER,"
			+ "_inviteUserId INTEGER,"
			+ "_lastActiveTime INTEGER,"
			+ "_accountType INTEGER,"
			+ "_selfNickName TEXT,"
			+ "_selfHeadImg TEXT,"
			+ "_roomId INTEGER,"
			+ "_loginUserId INTEGER,"
			+ "UNIQUE (_userId, _roomId, _loginUserId) ON CONFLICT REPLACE)";

	/**
	 * Nothing is stored besides the database name, because this helper neither queries nor
	 * notifies.
	 */
	public UserContactsDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all stored rows and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
