/*
 * Serves the stockInfo table through TableProvider, opening it with StockDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.StockDBHelper;

/**
 * 股票点评 provider over the stockInfo table, one row per stock code of a room and user.
 */
public class StockInfoProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.stockInfo";

	private static final String TABLE = "stockInfo";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public StockInfoProvider() {
		// There is no default order, so a query without one passes its own null or empty order
		// through unchanged.
		super(AUTHORITY, TABLE, "_userId", null);
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new StockDBHelper(context);
	}
}
