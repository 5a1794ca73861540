/*
 * Exposes the userContacts SQLite table, opened through UserContactsDBHelper, as a content
 * provider with two URI shapes: the whole table and a single row by numeric id. Each method
 * matches the URI with the shared static UriMatcher and either passes the caller's selection
 * through or prefixes it with an "_id=" condition. query calls SQLiteDatabase.query directly and
 * forwards sortOrder unchanged. Every write notifies CONTENT_URI, and query registers each cursor
 * on its requested URI, so loaders over the table reload after a change.
 */
package com.prilavia.jinxin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.db.UserContactsDBHelper;

/**
 * 
 * @ClassName: UserContactsProvider
 * @Description: 房间联系人content provider
 */
public class UserContactsProvider extends ContentProvider {

	// Debugging
	private static final String TAG = UserContactsProvider.class
			.getSimpleName();

	// Constants
	private static final String AUTHORITY = "com.prilavia.jinxin.provider.userContacts";

	private static final String PATH = "userContacts";

	/**
	 * Base of every row URI returned by insert; the new row id is appended to it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + PATH);

	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
			+ AUTHORITY;

	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
			+ AUTHORITY;

	// Uri Matcher
	private static final UriMatcher URI_MATCHER;

	private static final int CONTACTS = 1;
	private static final int CONTACTS_ID = 2;

	static {
		// NO_MATCH makes match() return -1 for any other URI, which each switch sends to its
		// default branch and an exception.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, PATH, CONTACTS);
		// '#' accepts only digits, so userContacts/8 gives CONTACTS_ID.
		URI_MATCHER.addURI(AUTHORITY, PATH + "/#", CONTACTS_ID);
	}

	/**
	 * For userContacts/8 getPathSegments() is [userContacts, 8], so index 1 yields "8".
	 */
	private static final int CONTACTS_ID_PATH_POSITION = 1;

	// DB helper
	private UserContactsDBHelper contactsDBHelper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		if (Constant.DEBUG)
			Log.d(TAG, "contacts provider create");
		contactsDBHelper = new UserContactsDBHelper(getContext());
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
		case CONTACTS:
			type = CONTENT_TYPE;
			break;
		case CONTACTS_ID:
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
		final SQLiteDatabase db = contactsDBHelper.getWritableDatabase();
		// initialValues goes to the table as passed; _userId is the column SQLite fills with NULL
		// when values is empty, and insert returns -1 on failure.
		long rowId = db.insert("userContacts",
				"_userId", initialValues);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		notifyChange();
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
		final SQLiteDatabase db = contactsDBHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			count = db.delete("userContacts", selection,
					selectionArgs);
			break;
		case CONTACTS_ID:
			String rowId = uri.getPathSegments().get(CONTACTS_ID_PATH_POSITION);
			// userContacts/8 with selection "_userId=?" gives "_id=8 AND (_userId=?)"; the
			// parentheses keep an OR in the selection inside the id filter.
			String where = "_id=" + rowId;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			count = db.delete("userContacts", where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from Uri: " + uri);
		}
		notifyChange();
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 * android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final SQLiteDatabase db = contactsDBHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			count = db.update("userContacts", values, selection, selectionArgs);
			break;
		case CONTACTS_ID:
			String rowId = uri.getPathSegments().get(CONTACTS_ID_PATH_POSITION);
			// Only the id from the URI limits this update; selection and selectionArgs are not
			// used here.
			count = db.update("userContacts", values, "_id" + "=" + rowId, null);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update Uri: " + uri);
		}
		notifyChange();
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
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		final SQLiteDatabase db = contactsDBHelper.getReadableDatabase();
		Cursor c = null;
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			// sortOrder is forwarded unchanged, so with null there is no ORDER BY and row order is
			// left to SQLite.
			c = db.query("userContacts", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case CONTACTS_ID:
			// parseId reads the last path segment as a long; the '#' pattern guarantees digits, so
			// userContacts/8 gives 8.
			long id = ContentUris.parseId(uri);
			String where = "_id=" + id;
			// Same rule as the isEmpty checks in delete: a null or empty selection leaves only the
			// id condition, otherwise it is ANDed in parentheses.
			if (selection != null && !"".equals(selection)) {
				where = where + " and (" + selection + ")";
			}
			c = db.query("userContacts", projection, where,
					selectionArgs, null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		if (c != null) {
			// Ties the cursor to the requested URI so a later notifyChange on it reloads
			// observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}
	
	/**
	 * 
	 * @Title: notifyChange
	 * @Description: 更新 CursorLoader
	 */
	private void notifyChange() {
		// Runs after every insert, delete and update, including ones that changed no rows.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

}
