/*
 * Keeps each room's stocks for a login user in the stock table, and the latest comment per stock
 * code in stockInfo. getStockInfoTime reads the newest comment time for a code, comparing codes as
 * numbers. The two update methods select rows by bid or by code, and both go through the private
 * update, which writes, closes the database and notifies StockProvider observers. The caller
 * chooses which columns each update writes through its ContentValues.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.provider.StockProvider;

/**
 * 股票数据库: the stock table (columns of db.util.StockDBBuilder), one row per stock (bid) of a
 * room and login user, current ones with _mark 0 and history ones with _mark 1; and the stockInfo
 * table (columns of db.util.StockInfoDBBuilder), the latest comment list of each stock code. A row
 * written again replaces the old one. _lastTime is the time of the newest comment seen for the
 * stock.
 */
public class StockDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "stock.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "stock";
	public static final String TABLE_STOCK_INFO = "stockInfo";

	/**
	 * Current and history entries share this table and are told apart by _mark. The key has no
	 * _mark, so one bid cannot be both current and history for the same room and user.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_userId INTEGER,"
			+ "_roomId INTEGER,"
			+ "_auth TEXT,"
			+ "_bid INTEGER,"
			+ "_level TEXT,"
			+ "_code TEXT,"
			+ "_name TEXT,"
			+ "_num INTEGER,"
			+ "_operId INTEGER,"
			+ "_operName TEXT,"
			+ "_oprice TEXT,"
			+ "_percent TEXT,"
			+ "_time TEXT,"
			+ "_price TEXT,"
			+ "_vip TEXT,"
			+ "_unReadCount INTEGER,"
			+ "_mark INTEGER,"
			+ "_dpmemo TEXT,"
			+ "_lastTime INTEGER,"
			+ "UNIQUE (_userId, _roomId, _bid) ON CONFLICT REPLACE)";

	/**
	 * One row per stock code per room and user. A newer comment list for that code replaces the
	 * old one.
	 */
	private static final String CREATE_TABLE_STOCK_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_STOCK_INFO + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_userId INTEGER,"
			+ "_roomId INTEGER,"
			+ "_scode TEXT,"
			+ "_sname TEXT,"
			+ "_stime INTEGER,"
			+ "_content TEXT,"
			+ "UNIQUE (_userId, _roomId, _scode) ON CONFLICT REPLACE)";

	/**
	 * No context is stored; the update methods take one for the notification.
	 */
	public StockDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_TABLE_STOCK_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCK_INFO);
		onCreate(db);
	}

	/**
	 * 股票最新点评的时间（_lastTime），没有时为0。The code is compared as a number, so "000001"
	 * matches 1.
	 */
	public long getStockInfoTime(long userId, int roomId, int code) {
		Cursor cursor = null;
		try {
			// CAST turns both sides into numbers, so "000001" and "1" both become 1. A non-numeric
			// code becomes 0 and therefore matches code 0.
			cursor = getReadableDatabase().rawQuery("SELECT MAX(_lastTime) FROM " + TABLE_NAME
					+ " WHERE _userId=? AND _roomId=? AND CAST(_code AS INTEGER)=CAST(? AS INTEGER)",
					new String[] { String.valueOf(userId), String.valueOf(roomId), String.valueOf(code) });
			// MAX over no matching rows returns NULL, which is reported as 0.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 按bid更新股票的未读数等
	 */
	public void updateUnreadCount(Context context, long userId, int roomId, int bid, ContentValues values) {
		// Matches a single stock by its bid; which columns change depends only on values.
		update(context, values, "_userId=? AND _roomId=? AND _bid=?",
				new String[] { String.valueOf(userId), String.valueOf(roomId), String.valueOf(bid) });
	}

	/**
	 * 按股票代码更新股票的未读数、点评和最新点评时间
	 */
	public void updateUnreadCountFromStudioInfo(Context context, long userId, int roomId, String code,
			ContentValues values) {
		// Unlike getStockInfoTime, _code is compared here as text, so "000001" does not match "1".
		// The code has to be passed exactly as stored.
		update(context, values, "_userId=? AND _roomId=? AND _code=?",
				new String[] { String.valueOf(userId), String.valueOf(roomId), code });
	}

	/**
	 * Notifies observers after closing the database, even when no row matched.
	 */
	private void update(Context context, ContentValues values, String where, String[] whereArgs) {
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		context.getContentResolver().notifyChange(StockProvider.CONTENT_URI, null);
	}
}
