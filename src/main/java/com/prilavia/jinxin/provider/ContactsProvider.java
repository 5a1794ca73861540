/*
 * Exposes the local contacts SQLite table, opened through ContactsDBHelper, as a content provider
 * with four URI shapes: the whole table, one row by numeric id, and two grouped views keyed by
 * _authorize and _userLevel. Each call matches the URI through the shared static UriMatcher and
 * turns the match into a where clause, a grouping or a default order, then runs it on the helper's
 * database. Inserts, updates and deletes accept only the table and single-row URIs. Every write
 * notifies all three collection URIs, and query registers each cursor on its requested URI, so
 * observers of any view reload after a change.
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

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.db.ContactsDBHelper;
import com.prilavia.jinxin.db.util.ContactsDBBuilder;
import com.prilavia.jinxin.logger.Log;

import java.util.Arrays;

/**
 * 本地联系人信息 provider
 * @Class ContactsProvider.java
 * @Package com.prilavia.jinxin.provider
 * @Description provider of contacts
 */
public class ContactsProvider extends ContentProvider {

	// Debugging
	private static final String TAG = ContactsProvider.class.getSimpleName();

	// Constants
	private static final String AUTHORITY = "com.prilavia.jinxin.provider.contacts";

	private static final String PATH = "contacts";

	/**
	 * Base of every row URI returned by insert; the new row id is appended to it.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + PATH);

	private static final String PATH_GROUP_AUTHORIZE = "contacts_group_authorize";

	/**
	 * Query on this path returns one row per distinct _authorize value; insert, update and delete
	 * reject it.
	 */
	public static final Uri CONTENT_GROUP_AUTHORIZE_URI = Uri
			.parse("content://" + AUTHORITY + "/" + PATH_GROUP_AUTHORIZE);

	private static final String PATH_GROUP_USER_LEVEL = "contacts_group_user_level";
	/**
	 * Query on this path returns one row per distinct _userLevel value; like the authorize view it
	 * accepts no writes.
	 */
	public static final Uri CONTENT_GROUP_USER_LEVEL_URI = Uri
			.parse("content://" + AUTHORITY + "/" + PATH_GROUP_USER_LEVEL);

	/**
	 * MIME type getType reports for the table URI and for both grouped URIs.
	 */
	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
			+ AUTHORITY;

	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
			+ AUTHORITY;

	// Uri Matcher
	private static final UriMatcher URI_MATCHER;

	private static final int CONTACTS = 1;
	private static final int CONTACTS_ID = 2;
	private static final int CONTACTS_GROUP_AUTHORIZE = 3;
	private static final int CONTACTS_GROUP_USER_LEVEL = 4;

	static {
		// With NO_MATCH, match() returns -1 for any URI not added below, which sends each method's
		// switch to its default branch and an exception.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, PATH, CONTACTS);
		// '#' matches only a numeric segment, so contacts/5 gives CONTACTS_ID while contacts/abc
		// matches nothing.
		URI_MATCHER.addURI(AUTHORITY, PATH + "/#", CONTACTS_ID);

		URI_MATCHER.addURI(AUTHORITY, PATH_GROUP_AUTHORIZE,
				CONTACTS_GROUP_AUTHORIZE);
		URI_MATCHER.addURI(AUTHORITY, PATH_GROUP_USER_LEVEL,
				CONTACTS_GROUP_USER_LEVEL);
	}

	/**
	 * Index into getPathSegments(): for contacts/5 the segments are [contacts, 5], so index 1
	 * yields "5".
	 */
	private static final int CONTACTS_ID_PATH_POSITION = 1;

	// DB helper
	private ContactsDBHelper contactsDBHelper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		if (Constant.DEBUG)
			Log.log(TAG, "contacts provider create");
		// Every other method reads this helper, so it has to exist before the first call; the
		// framework runs onCreate first.
		contactsDBHelper = new ContactsDBHelper(getContext());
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
		case CONTACTS_GROUP_AUTHORIZE:
		case CONTACTS_GROUP_USER_LEVEL:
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
		// Only the table URI accepts inserts; item and grouped URIs fail here before the database
		// is opened.
		if (URI_MATCHER.match(uri) != CONTACTS) {
			throw new IllegalArgumentException("Cannot insert into Uri: " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// The check below runs on a copy of the caller's values; a null argument becomes an
			// empty set, which fails that check as soon as any column is required.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		for (String column : ContactsDBBuilder.ContactsColumns.REQUIRED_COLUMNS) {
			if (!values.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}

		final SQLiteDatabase db = contactsDBHelper.getWritableDatabase();
		// The second argument names the column SQLite fills with NULL when values is empty, since
		// an INSERT needs at least one column; insert returns -1 on failure.
		long rowId = db.insert("contacts",
				"_userId", values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}

		Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		// All three collection URIs are notified because the grouped views read the same table as
		// the plain list.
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
			count = db.delete("contacts", selection,
					selectionArgs);
			break;

		case CONTACTS_ID:
			String rowId = uri.getPathSegments().get(
					CONTACTS_ID_PATH_POSITION);
			// For contacts/5 with selection "_nickName=?" the clause becomes "_id=5 AND
			// (_nickName=?)"; the parentheses keep an OR in the caller's selection from reaching
			// rows other than 5.
			String where = "_id=" + rowId;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			count = db.delete("contacts", where, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Cannot delete from Uri: " + uri);
		}
		// Observers are notified even when count is 0.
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
		com.prilavia.jinxin.logger.Log.log(ContactsProvider.class.getName(), "====update========update==");
		final SQLiteDatabase db = contactsDBHelper.getWritableDatabase();
		
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			com.prilavia.jinxin.logger.Log.log(ContactsProvider.class.getName(), "CONTACTS values : "+values.toString()+"\n where"+selection+"\n whereArgs : "+ Arrays.toString(selectionArgs));
			count = db
					.update("contacts", values, selection, selectionArgs);
			break;

		case CONTACTS_ID:
			String rowId = uri.getPathSegments().get(
					CONTACTS_ID_PATH_POSITION);
			com.prilavia.jinxin.logger.Log.log(ContactsProvider.class.getName(), "rowId : "+rowId);
			// Only the id from the URI limits this update; the caller's selection and
			// selectionArgs are not used for a single row.
			count = db.update("contacts", values, "_id"
					+ "=" + rowId, null);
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
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String groupBy = null;
		final int match = URI_MATCHER.match(uri);
		switch (match) {
		case CONTACTS:
			// main_query is an alias for the contacts table in the generated SQL.
			qb.setTables("contacts main_query");
			break;

		case CONTACTS_ID:
			qb.setTables("contacts main_query");
			// SQLiteQueryBuilder ANDs this id condition with the caller's selection, so both must
			// hold.
			qb.appendWhere("_id = ");
			qb.appendWhere(uri.getPathSegments().get(
					CONTACTS_ID_PATH_POSITION));
			break;

		case CONTACTS_GROUP_AUTHORIZE:
			qb.setTables("contacts main_query");
			// Rows collapse to one per distinct _authorize value; which values the other columns
			// show for a collapsed row is left to SQLite.
			groupBy = "_authorize";
			break;

		case CONTACTS_GROUP_USER_LEVEL:
			qb.setTables("contacts main_query");
			groupBy = "_userLevel";
			break;

		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}

		String orderBy;
		// Defaults apply only for a null or empty sortOrder: the list puts higher _onlineState
		// first, then nicknames A to Z; each grouped view sorts its key descending; item queries
		// get no ORDER BY.
		if (TextUtils.isEmpty(sortOrder)) {
			switch (match) {
			case CONTACTS:
				orderBy = "_onlineState DESC,"
						+ "_nickName ASC";
				break;
			case CONTACTS_GROUP_AUTHORIZE:
				orderBy = "_authorize DESC";
				break;
			case CONTACTS_GROUP_USER_LEVEL:
				orderBy = "_userLevel DESC";
				break;
			default:
				orderBy = null;
				break;
			}
		} else {
			orderBy = sortOrder;
		}

		final SQLiteDatabase db = contactsDBHelper.getReadableDatabase();
		final Cursor cursor = qb.query(db, projection, selection, selectionArgs,
				groupBy, null, orderBy);
		if (cursor != null) {
			// Ties the cursor to the requested URI, so a later notifyChange on it makes observers
			// such as a CursorLoader reload.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}
	
	/**
	 * 
	 * @Title: notifyChange
	 * @Description: 更新 CursorLoader
	 */
	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(
				CONTENT_GROUP_AUTHORIZE_URI, null);
		getContext().getContentResolver().notifyChange(
				CONTENT_GROUP_USER_LEVEL_URI, null);
	}

}
