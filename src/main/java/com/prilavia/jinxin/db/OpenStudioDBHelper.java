/*
 * Keeps three tables in one database file: each user's studio list, each user's entered-room
 * history, and the discovery feed. Reads go through queryList, which builds StudioBean objects
 * with one OpenStudioDBBuilder and closes the database afterwards. getAttStudioList is the
 * exception: it returns a live cursor instead. updateAtt writes the follow flag into both studio
 * tables and then notifies both providers. Ordering relies on _id: a row written again gets a new,
 * larger _id, so "_id ASC" gives write order and "_id DESC" gives most recent first.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.util.OpenStudioDBBuilder;
import com.prilavia.jinxin.provider.OpenStudioHistoryProvider;
import com.prilavia.jinxin.provider.OpenStudioProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间数据库: the openStudio table (columns of db.util.OpenStudioDBBuilder), the studio list of
 * each user in the server's order (_isPrivate 0 for the public list, 1 for followed rooms only the
 * user may enter); the openStudioHistory table, same columns, the rooms the user entered, newest
 * last; and the discovery table (columns of db.util.DisDBBuilder), the discovery feed. In each a row
 * written again replaces the old one (and so moves to the end).
 */
public class OpenStudioDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "openStudio.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "openStudio";
	public static final String TABLE_HISTORY = "openStudioHistory";
	public static final String TABLE_DISCOVERY = "discovery";

	/**
	 * The two studio tables share this column list, so one builder can read rows from either. Each
	 * has a single row per room and user.
	 */
	private static final String STUDIO_COLUMNS = " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_roomId INTEGER,"
			+ "_officeId INTEGER,"
			+ "_name TEXT,"
			+ "_type INTEGER,"
			+ "_property INTEGER,"
			+ "_atten INTEGER,"
			+ "_online INTEGER,"
			+ "_description TEXT,"
			+ "_invidId INTEGER,"
			+ "_logoUrl TEXT,"
			+ "_isatten TEXT,"
			+ "_userId INTEGER,"
			+ "_isPrivate INTEGER,"
			+ "_hotLevel TEXT,"
			+ "_peopleNum INTEGER,"
			+ "_teacherNum INTEGER,"
			+ "_articleNum INTEGER,"
			+ "_stockNum INTEGER,"
			+ "UNIQUE (_roomId, _userId) ON CONFLICT REPLACE)";

	/**
	 * A feed item is identified by five columns, so two posts that differ only in send time are
	 * both kept.
	 */
	private static final String CREATE_TABLE_DISCOVERY = "CREATE TABLE IF NOT EXISTS " + TABLE_DISCOVERY + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_dtype TEXT,"
			+ "_title TEXT,"
			+ "_praise INTEGER,"
			+ "_ispraise TEXT,"
			+ "_type TEXT,"
			+ "_memo TEXT,"
			+ "_sendtime INTEGER,"
			+ "_senderid INTEGER,"
			+ "_roomid INTEGER,"
			+ "_tid INTEGER,"
			+ "_uid INTEGER,"
			+ "_studioName TEXT,"
			+ "_studioLogo TEXT,"
			+ "_userName TEXT,"
			+ "_inprice TEXT,"
			+ "_outprice TEXT,"
			+ "_percent TEXT,"
			+ "_senderName TEXT,"
			+ "UNIQUE (_uid, _dtype, _tid, _type, _sendtime) ON CONFLICT REPLACE)";

	/**
	 * No context is stored; updateAtt is handed one by its caller for the notifications.
	 */
	public OpenStudioDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables live in one file, so onCreate has to build all of them and onUpgrade
		// has to drop all of them.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + STUDIO_COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + STUDIO_COLUMNS);
		db.execSQL(CREATE_TABLE_DISCOVERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISCOVERY);
		onCreate(db);
	}

	/**
	 * 当前用户的公开直播间列表（服务器的顺序）
	 */
	public List<StudioBean> getOpenStudioList() {
		// The user id comes from UserCacheImp at call time, so a result belongs to whoever is
		// logged in at that moment.
		return queryList(TABLE_NAME, "_userId=? AND _isPrivate=?",
				new String[] { String.valueOf(UserCacheImp.instance().getUserId()), "0" }, "_id ASC");
	}

	/**
	 * 当前用户列表中的某个直播间，没有时返回null
	 */
	public StudioBean getStudioInfo(int roomId) {
		return getStudioInfo(roomId, UserCacheImp.instance().getUserId());
	}

	public StudioBean getStudioInfo(int roomId, long userId) {
		// Looks only in the studio list, not in the history table. The unique key allows at most
		// one matching row.
		List<StudioBean> list = queryList(TABLE_NAME, "_roomId=? AND _userId=?",
				new String[] { String.valueOf(roomId), String.valueOf(userId) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 用户的（未）关注直播间，isAtten为"true"或"false"
	 */
	public Cursor getAttStudioList(long userId, String isAtten) {
		// The cursor stays open and belongs to the caller, who must close it. isAtten is compared
		// as text, so it must match the stored string exactly.
		return getReadableDatabase().query(TABLE_NAME, null, "_userId=? AND _isatten=?",
				new String[] { String.valueOf(userId), isAtten }, null, null, "_id ASC");
	}

	/**
	 * 用户进入过的直播间，最近进入的在前
	 */
	public List<StudioBean> getHistoryList(long userId) {
		// Entering a room again replaces its row with a larger _id, so descending _id puts the
		// most recently entered room first.
		return queryList(TABLE_HISTORY, "_userId=?", new String[] { String.valueOf(userId) }, "_id DESC");
	}

	/**
	 * 更新直播间的关注状态
	 */
	public void updateAtt(Context context, String userId, String roomId, String isAtten) {
		ContentValues values = new ContentValues();
		values.put(OpenStudioDBBuilder.OpenStudioColumns._ISATTEN, isAtten);
		String where = "_userId=? AND _roomId=?";
		// The ids arrive as strings and are bound directly; the INTEGER affinity of the columns
		// makes "12" match 12.
		String[] whereArgs = { userId, roomId };
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.update(TABLE_NAME, values, where, whereArgs);
			// Both tables are updated, so the list and the history show the same follow state for
			// the room.
			db.update(TABLE_HISTORY, values, where, whereArgs);
		} finally {
			close();
		}
		// Both providers are notified after the database is closed, whether or not any row
		// matched.
		context.getContentResolver().notifyChange(OpenStudioProvider.CONTENT_URI, null);
		context.getContentResolver().notifyChange(OpenStudioHistoryProvider.CONTENT_URI, null);
	}

	private List<StudioBean> queryList(String table, String selection, String[] selectionArgs, String orderBy) {
		List<StudioBean> list = new ArrayList<StudioBean>();
		// One builder is reused for every row of the cursor.
		OpenStudioDBBuilder builder = new OpenStudioDBBuilder();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy);
			while (cursor.moveToNext()) {
				list.add(builder.build(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return list;
	}
}
