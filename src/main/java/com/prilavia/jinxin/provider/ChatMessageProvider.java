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

import com.prilavia.jinxin.db.ChatMessageDBHelper;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;

/**
 * 会话列表 provider over the chat_message table, one row per conversation; by default the newest conversation comes first.
 */
public class ChatMessageProvider extends ContentProvider {

	private static final String AUTHORITY = "com.prilavia.jinxin.provider.chat_message";

	private static final String PATH = "chat_message";

	private static final String TABLE = "chat_message";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY;

	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY;

	// Uri Matcher
	private static final UriMatcher URI_MATCHER;

	private static final int ROWS = 1;
	private static final int ROW_ID = 2;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, PATH, ROWS);
		URI_MATCHER.addURI(AUTHORITY, PATH + "/#", ROW_ID);
	}

	private static final int ROW_ID_PATH_POSITION = 1;

	// DB helper
	private ChatMessageDBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new ChatMessageDBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case ROWS:
			return CONTENT_TYPE;
		case ROW_ID:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (URI_MATCHER.match(uri) != ROWS) {
			throw new IllegalArgumentException("Cannot insert into Uri: " + uri);
		}
		long rowId = insertRow(dbHelper.getWritableDatabase(), initialValues);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	/**
	 * All rows go in one transaction and observers hear of them once.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		if (URI_MATCHER.match(uri) != ROWS) {
			throw new IllegalArgumentException("Cannot insert into Uri: " + uri);
		}
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues values : valuesArray) {
				if (insertRow(db, values) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange();
		return count;
	}

	/**
	 * A row with the same key as a stored one replaces it (the table's ON CONFLICT REPLACE).
	 */
	private long insertRow(SQLiteDatabase db, ContentValues initialValues) {
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		for (String column : ChatMessageBuilder.ChatMessageColumns.REQUIRED_COLUMNS) {
			if (!values.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}
		return db.insert(TABLE, "_userId", values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case ROWS:
			count = db.delete(TABLE, selection, selectionArgs);
			break;
		case ROW_ID:
			String where = "_id=" + uri.getPathSegments().get(ROW_ID_PATH_POSITION);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}
			count = db.delete(TABLE, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from Uri: " + uri);
		}
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case ROWS:
			count = db.update(TABLE, values, selection, selectionArgs);
			break;
		case ROW_ID:
			String where = "_id=" + uri.getPathSegments().get(ROW_ID_PATH_POSITION);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}
			count = db.update(TABLE, values, where, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update Uri: " + uri);
		}
		notifyChange();
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE + " main_query");
		switch (URI_MATCHER.match(uri)) {
		case ROWS:
			break;
		case ROW_ID:
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(ROW_ID_PATH_POSITION));
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		String orderBy = TextUtils.isEmpty(sortOrder) ? "_messageTime DESC" : sortOrder;
		cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * 更新 CursorLoader: row URIs are descendants of CONTENT_URI, so their observers hear it too.
	 */
	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
