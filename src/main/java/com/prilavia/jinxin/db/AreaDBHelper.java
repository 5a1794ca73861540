/*
 * Creates the area table the first time the database is opened and fills it from the bundled CSV
 * resource, one insert per well-formed line. Lookups go through query, which copies only the
 * columns present in the caller's projection into AreaBean objects. The database handle is closed
 * after every query, so each call opens it again. Any change to the CSV layout has to be matched
 * in the column puts of onCreate, because fields are stored by position.
 */
package com.prilavia.jinxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AreaBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 省市数据库: the area table, one row per city with its province (ids are the administrative
 * division codes). It is filled on first open from res/raw/area.csv, whose lines are
 * "provinceId,province,cityId,city" after a header line.
 */
public class AreaDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "area.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "area";

	/**
	 * The ids are stored as TEXT, so they keep the exact characters written in the CSV, including
	 * any leading zeros.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "_provinceId TEXT,"
			+ "_province TEXT,"
			+ "_cityId TEXT,"
			+ "_city TEXT)";

	/**
	 * The context is kept because onCreate does not run in the constructor. It runs on the first
	 * getReadableDatabase call, and it needs the context's resources to open the CSV.
	 */
	private final Context mContext;

	public AreaDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		InputStream in = mContext.getResources().openRawResource(R.raw.area);
		try {
			// The file is decoded as UTF-8 so that the Chinese province and city names are read
			// correctly.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// The first line is the header and is discarded. On an empty file both reads return
			// null, so the loop never runs and the table stays empty.
			reader.readLine(); // header
			String line;
			while ((line = reader.readLine()) != null) {
				// trim removes surrounding spaces and a trailing carriage return. split drops
				// trailing empty strings, so "11,P,1101," gives 3 fields and is skipped. A blank
				// line gives a single field and is also skipped, as is any name that contains a
				// comma.
				String[] fields = line.trim().split(",");
				if (fields.length != 4) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("_provinceId", fields[0]);
				values.put("_province", fields[1]);
				values.put("_cityId", fields[2]);
				values.put("_city", fields[3]);
				// SQLiteOpenHelper runs onCreate inside a transaction. If the exception below is
				// thrown, the table and every row inserted so far are rolled back, and the load is
				// tried again on the next open.
				db.insert(TABLE_NAME, null, values);
			}
		} catch (IOException e) {
			throw new IllegalStateException("area data unreadable", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade throws away the table and reloads the whole CSV through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 查询省市，只填入projection中有的列
	 */
	public ArrayList<AreaBean> query(String[] projection, String selection, String[] selectionArgs,
			String groupBy, String orderBy) {
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		Cursor cursor = null;
		try {
			// HAVING is always null. A null projection selects every column, so every bean field
			// gets filled.
			cursor = getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, groupBy, null,
					orderBy);
			// getColumnIndex returns -1 for a column that is not in the projection. That field of
			// the bean is then left untouched instead of being read.
			int provinceId = cursor.getColumnIndex("_provinceId");
			int province = cursor.getColumnIndex("_province");
			int cityId = cursor.getColumnIndex("_cityId");
			int city = cursor.getColumnIndex("_city");
			while (cursor.moveToNext()) {
				AreaBean bean = new AreaBean();
				if (provinceId != -1) {
					bean.provinceId = cursor.getString(provinceId);
				}
				if (province != -1) {
					bean.province = cursor.getString(province);
				}
				if (cityId != -1) {
					bean.cityId = cursor.getString(cityId);
				}
				if (city != -1) {
					bean.city = cursor.getString(city);
				}
				list.add(bean);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The shared database is closed even when the query throws, so it is never left open
			// between calls.
			close();
		}
		return list;
	}
}
