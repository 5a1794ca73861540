/*
 * Serves the stock table through TableProvider, opening it with StockDBHelper.
 */
package com.prilavia.jinxin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilavia.jinxin.db.StockDBHelper;

/**
 * 股票 provider over the stock table; by default current stocks (_mark 0) come before history ones.
 */
public class StockProvider extends TableProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.stock";

	private static final String TABLE = "stock";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	public StockProvider() {
		// Rows sort by _mark ascending, then by _id within the same _mark. A caller's order
		// replaces both.
		super(AUTHORITY, TABLE, "_userId", "_mark ASC, _id ASC");
	}

	@Override
	protected SQLiteOpenHelper createDBHelper(Context context) {
		return new StockDBHelper(context);
	}
}
