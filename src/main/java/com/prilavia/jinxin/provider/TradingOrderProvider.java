/*
 * Exposes the trading_order SQLite table, opened through TradingOrderDBHelper, as a content
 * provider with three URI shapes: all orders, one order by numeric id, and a limit view that
 * returns a single row. Each method matches the URI with the shared static UriMatcher and turns
 * the match into a table, a where clause or a row limit before running it on the helper's
 * database. Every write notifies the affected URI and the limit URI, and query ties each cursor to
 * its requested URI, so observers of the single-row view refresh whenever the table changes.
 */
package com.prilavia.jinxin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.prilavia.jinxin.db.TradingOrderDBHelper;
import com.prilavia.jinxin.db.util.TradingOrderBuilder;

public class TradingOrderProvider extends ContentProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.trading_order";

	private static final String PATH = "trading_order";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY;

	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY;

	private static final String PATH_LIMIT = "trading_order_limit";

	/**
	 * Query on this path returns only the first row after sorting, by default the order with the
	 * highest _billId.
	 */
	public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_LIMIT);

	// Uri Matcher
	private static final UriMatcher URI_MATCHER;

	private static final int TRADING_ORDER = 1;
	private static final int TRADING_ORDER_ID = 2;
	private static final int TRADING_ORDER_LIMIT = 3;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, PATH, TRADING_ORDER);
		// '#' accepts only a numeric segment, so trading_order/7 matches TRADING_ORDER_ID and
		// trading_order/x matches nothing.
		URI_MATCHER.addURI(AUTHORITY, PATH + "/#", TRADING_ORDER_ID);

		URI_MATCHER.addURI(AUTHORITY, PATH_LIMIT, TRADING_ORDER_LIMIT);
	}

	/**
	 * For trading_order/7 getPathSegments() is [trading_order, 7], so index 1 yields "7".
	 */
	private static final int TRADING_ORDER_ID_PATH_POSITION = 1;

	// DB helper
	private TradingOrderDBHelper tradingOrderDBHelper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		tradingOrderDBHelper = new TradingOrderDBHelper(getContext());
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (URI_MATCHER.match(uri)) {
		case TRADING_ORDER:
			type = CONTENT_TYPE;
			break;
		case TRADING_ORDER_ID:
			type = CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}

		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the table URI accepts inserts; item and limit URIs fail before the database is
		// opened.
		if (URI_MATCHER.match(uri) != TRADING_ORDER) {
			throw new IllegalArgumentException("Cannot insert into Uri: " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Required columns are checked on a copy; a null argument becomes an empty set and
			// fails the check if any column is required.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		for (String column : TradingOrderBuilder.TradingOrderColumns.REQUIRED_COLUMNS) {
			if (!values.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}

		final SQLiteDatabase db = tradingOrderDBHelper.getWritableDatabase();
		// _roomId is the column SQLite fills with NULL when values is empty; insert returns -1 on
		// failure.
		long rowId = db.insert("trading_order", "_roomId", values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		// The new row's URI and the limit URI are notified separately because the limit view lives
		// on a different path.
		getContext().getContentResolver().notifyChange(newUri, null);
		getContext().getContentResolver().notifyChange(CONTENT_LIMIT_URI, null);
		return newUri;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = tradingOrderDBHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case TRADING_ORDER:
			count = db.delete("trading_order", selection, selectionArgs);
			break;

		case TRADING_ORDER_ID:
			String rowId = uri.getPathSegments().get(TRADING_ORDER_ID_PATH_POSITION);
			// trading_order/7 with selection "_roomId=?" gives "_id=7 AND (_roomId=?)"; the
			// parentheses keep the caller's terms inside the id filter.
			String where = "_id=" + rowId;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			count = db.delete("trading_order", where, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from Uri: " + uri);
		}

		// Notifies the URI it was called with and the limit URI, even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(CONTENT_LIMIT_URI, null);
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 * android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = tradingOrderDBHelper.getWritableDatabase();

		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case TRADING_ORDER:
			count = db.update("trading_order", values, selection, selectionArgs);
			break;

		case TRADING_ORDER_ID:
			String rowId = uri.getPathSegments().get(TRADING_ORDER_ID_PATH_POSITION);
			// Only the id from the URI limits this update; selection and selectionArgs are not
			// used here.
			count = db.update("trading_order", values, "_id" +"=" + rowId, null);
			break;

		default:
			throw new UnsupportedOperationException("Cannot update Uri: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(CONTENT_LIMIT_URI, null);
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String limit = null;
		final int match = URI_MATCHER.match(uri);
		switch (match) {
		case TRADING_ORDER:
			qb.setTables("trading_order main_query");
			break;

		case TRADING_ORDER_ID:
			qb.setTables("trading_order main_query");
			// SQLiteQueryBuilder ANDs this id condition with any caller selection.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(TRADING_ORDER_ID_PATH_POSITION));
			break;

		case TRADING_ORDER_LIMIT:
			qb.setTables("trading_order main_query");
			// Applied after ORDER BY: with the default order and bills 3, 9 and 5, the cursor
			// holds only the row for 9.
			limit = "1";
			break;

		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Every match, including item and limit queries, falls back to the highest _billId
			// first when sortOrder is null or empty.
			orderBy = "_billId"
					+ " DESC";
		} else {
			orderBy = sortOrder;
		}

		final SQLiteDatabase db = tradingOrderDBHelper.getReadableDatabase();
		final Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
		if (cursor != null) {
			// Lets a notifyChange on the requested URI trigger a reload in observers of this
			// cursor.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

}
