/*
 * Implements getType, insert, bulkInsert, delete, update and query for one SQLite table. A
 * subclass supplies only the authority, table, empty-row column, default order and database
 * helper, plus optional required columns and raw SELECT support. Each request is matched to the
 * whole-table or single-row pattern, and the row form adds an _id test. Every write ends by
 * notifying the table URI. The helper is made in onCreate, which every other method relies on.
 */
package com.prilavia.jinxin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A provider over one table of a local database, at content://AUTHORITY/TABLE (all rows) and
 * content://AUTHORITY/TABLE/# (one row by _id). Queries see the table aliased main_query, so a projection may hold a
 * subquery on main_query's columns. A row with the same key as a stored one replaces it (the tables' ON CONFLICT
 * REPLACE). Every change notifies CONTENT_URI once; row URIs are descendants of it, so their observers hear it too.
 */
public abstract class TableProvider extends ContentProvider {

	// Uri Matcher
	private static final int ROWS = 1;
	private static final int ROW_ID = 2;

	private static final int ROW_ID_PATH_POSITION = 1;

	private final String table;

	private final Uri contentUri;

	/**
	 * MIME types for the whole table and for one row; both end in the authority.
	 */
	private final String contentType;

	private final String contentItemType;

	private final UriMatcher uriMatcher;

	private final String nullColumnHack;

	private final String defaultSortOrder;

	// DB helper
	private SQLiteOpenHelper dbHelper;

	/**
	 * @param nullColumnHack the column set to NULL when an empty row is inserted
	 * @param defaultSortOrder the order of a query given none; null keeps the table's order
	 */
	protected TableProvider(String authority, String table, String nullColumnHack, String defaultSortOrder) {
		this.table = table;
		this.contentUri = Uri.parse("content://" + authority + "/" + table);
		this.contentType = "vnd.android.cursor.dir/vnd." + authority;
		this.contentItemType = "vnd.android.cursor.item/vnd." + authority;
		this.nullColumnHack = nullColumnHack;
		this.defaultSortOrder = defaultSortOrder;
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, table, ROWS);
		// # matches only digits, so a row URI always ends in a number. rowWhere and query put that
		// number straight into their _id test.
		uriMatcher.addURI(authority, table + "/#", ROW_ID);
	}

	/** The helper of the database that holds the table. */
	protected abstract SQLiteOpenHelper createDBHelper(Context context);

	/** Columns every inserted row must give; none by default. */
	protected String[] requiredColumns() {
		return null;
	}

	/**
	 * Whether a query with no projection whose selection is a whole SELECT statement runs that statement as it is,
	 * with the selection arguments.
	 */
	protected boolean runsSelectStatements() {
		return false;
	}

	@Override
	public boolean onCreate() {
		// Made here rather than in the constructor because the provider has no Context until it is
		// attached.
		dbHelper = createDBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case ROWS:
			return contentType;
		case ROW_ID:
			return contentItemType;
		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the whole-table URI accepts inserts; a row URI throws.
		if (uriMatcher.match(uri) != ROWS) {
			throw new IllegalArgumentException("Cannot insert into Uri: " + uri);
		}
		long rowId = insertRow(dbHelper.getWritableDatabase(), initialValues);
		// SQLiteDatabase.insert returns -1 when the row cannot be written.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		notifyChange();
		return ContentUris.withAppendedId(contentUri, rowId);
	}

	/**
	 * All rows go in one transaction and observers hear of them once.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		if (uriMatcher.match(uri) != ROWS) {
			throw new IllegalArgumentException("Cannot insert into Uri: " + uri);
		}
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			// A row whose insert returns -1 is simply not counted. A missing required column
			// throws instead, which skips setTransactionSuccessful, rolls back every row of the
			// batch and sends no notification.
			for (ContentValues values : valuesArray) {
				if (insertRow(db, values) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Runs after endTransaction, so observers that requery see the committed rows. An empty
		// array still notifies.
		notifyChange();
		return count;
	}

	private long insertRow(SQLiteDatabase db, ContentValues initialValues) {
		// Works on a copy, so the caller's ContentValues is left unchanged. Null values become an
		// empty row, which is written with nullColumnHack set to NULL unless required columns
		// reject it.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		String[] required = requiredColumns();
		if (required != null) {
			for (String column : required) {
				if (!values.containsKey(column)) {
					throw new IllegalArgumentException("Missing column: " + column);
				}
			}
		}
		return db.insert(table, nullColumnHack, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case ROWS:
			// A null selection deletes every row of the table.
			count = db.delete(table, selection, selectionArgs);
			break;
		case ROW_ID:
			count = db.delete(table, rowWhere(uri, selection), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from Uri: " + uri);
		}
		// Notifies even when no row matched.
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case ROWS:
			count = db.update(table, values, selection, selectionArgs);
			break;
		case ROW_ID:
			count = db.update(table, values, rowWhere(uri, selection), selectionArgs);
			break;
		default:
			// Unlike the other methods, an unknown URI here throws UnsupportedOperationException.
			throw new UnsupportedOperationException("Cannot update Uri: " + uri);
		}
		notifyChange();
		return count;
	}

	/** The row's _id, and the selection if there is one. */
	private String rowWhere(Uri uri, String selection) {
		// For example, .../TABLE/42 with selection "_roomId=?" gives "_id=42 AND (_roomId=?)". The
		// parentheses keep an OR in the selection from reaching past the _id test.
		String where = "_id=" + uri.getPathSegments().get(ROW_ID_PATH_POSITION);
		if (!TextUtils.isEmpty(selection)) {
			where += " AND (" + selection + ")";
		}
		return where;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		// All four conditions must hold, e.g. a trimmed selection such as "select count(*) from
		// chat where _roomId=?" (the case of SELECT does not matter). This path skips URI
		// matching, the row id and every sort order.
		if (runsSelectStatements() && projection == null && selection != null
				&& selection.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
			// The selection is a whole statement: run it as it is, with its arguments.
			cursor = db.rawQuery(selection, selectionArgs);
			if (cursor != null) {
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
			return cursor;
		}
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The alias lets a subquery in the projection tell the outer row apart from its own rows
		// of the same table.
		qb.setTables(table + " main_query");
		switch (uriMatcher.match(uri)) {
		case ROWS:
			break;
		case ROW_ID:
			// The builder ANDs this with the caller's selection, so a row URI never reaches other
			// rows.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(ROW_ID_PATH_POSITION));
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		// The default applies only when the caller's order is null or empty; with no default, the
		// caller's order goes through as given. For example, sortOrder "" with default
		// "_messageTime DESC" sorts by _messageTime DESC.
		String orderBy = defaultSortOrder != null && TextUtils.isEmpty(sortOrder) ? defaultSortOrder : sortOrder;
		cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			// Ties the cursor to the request URI so that its observers, such as a CursorLoader,
			// reload when notifyChange reaches it.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * 更新 CursorLoader
	 */
	private void notifyChange() {
		// A null observer means every registered observer is told, including the one that made the
		// change.
		getContext().getContentResolver().notifyChange(contentUri, null);
	}
}
