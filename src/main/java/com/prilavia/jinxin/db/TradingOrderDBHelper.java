/*
 * Stores trading bills for each room and login user. updateDeliveryStatus marks all of a room's
 * unread bills as read in one update, then notifies both URIs of TradingOrderProvider so that the
 * full list and the limited list both refresh.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.provider.TradingOrderProvider;

/**
 * 买卖指令数据库: the trading_order table (columns of db.util.TradingOrderBuilder), one row per
 * bill of a room and login user; a bill written again replaces the old row. Delivery status 1 is
 * unread, 2 read.
 */
public class TradingOrderDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "trading_order.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "trading_order";

	/**
	 * The last column is named memo without the leading underscore, so queries and builders have
	 * to use that exact name.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_roomId INTEGER,"
			+ "_userId INTEGER,"
			+ "_billId INTEGER,"
			+ "_deliveryStatus INTEGER,"
			+ "_name TEXT,"
			+ "_op INTEGER,"
			+ "_type TEXT,"
			+ "_jc TEXT,"
			+ "_time TEXT,"
			+ "_candel INTEGER,"
			+ "_zr TEXT,"
			+ "_zs TEXT,"
			+ "memo TEXT,"
			+ "UNIQUE (_roomId, _userId, _billId) ON CONFLICT REPLACE)";

	private final Context mContext;

	public TradingOrderDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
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
	 * 未读指令（状态1）置为已读（状态2）
	 */
	public void updateDeliveryStatus(int roomId, long userId) {
		ContentValues values = new ContentValues();
		// Only bills still in state 1 are moved to 2; bills already read are not written again.
		values.put("_deliveryStatus", 2);
		String where = "_roomId=? AND _userId=? AND _deliveryStatus=?";
		String[] whereArgs = { String.valueOf(roomId), String.valueOf(userId), "1" };
		try {
			getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		} finally {
			close();
		}
		// Both URIs are notified, even when no bill was unread. The limited list depends on the
		// same table, so it has to refresh too.
		mContext.getContentResolver().notifyChange(TradingOrderProvider.CONTENT_URI, null);
		mContext.getContentResolver().notifyChange(TradingOrderProvider.CONTENT_LIMIT_URI, null);
	}
}
