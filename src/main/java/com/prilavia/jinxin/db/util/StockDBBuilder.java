/*
 * Converts a StockBean to and from a database row: deconstruct writes all nineteen StockColumns
 * into a ContentValues, and build reads the cursor's current row back into a new StockBean. build
 * looks each column up by name and sets a field only when its column is present, so a partial
 * projection yields a bean with the rest at their defaults. The two methods cover the same
 * nineteen columns, which lets a bean round-trip through an insert and a query that selects them.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.StockBean;

public class StockDBBuilder extends DBBuilder<StockBean> {

	/**
	 * Column names for stored stock entries; build reads _NAME, _PRICE and _VIP in a different
	 * order from their declaration, which is harmless because lookups are by name.
	 */
	public static interface StockColumns extends BaseColumns {
		static final String _USERID = "_userId";
		static final String _ROOMID = "_roomId";
		static final String _AUTH = "_auth";
		static final String _BID = "_bid";
		static final String _LEVEL = "_level";
		static final String _CODE = "_code";
		static final String _NAME = "_name";
		static final String _NUM = "_num";
		static final String _OPERID = "_operId";
		static final String _OPERNAME = "_operName";
		static final String _OPRICE = "_oprice";
		static final String _PERCENT = "_percent";
		static final String _TIME = "_time";
		static final String _PRICE = "_price";
		static final String _VIP = "_vip";
		static final String _UNREADCOUNT = "_unReadCount";
		static final String _MARK = "_mark";
		static final String _DPMEMO = "_dpmemo";
		static final String _LASTTIME = "_lastTime";
	}

	@Override
	public StockBean build(Cursor c) {
		StockBean bean = new StockBean();
		int index = -1;
		if ((index = c.getColumnIndex(StockColumns._USERID)) != -1) {
			bean.setUserId(c.getLong(index));
		}
		if ((index = c.getColumnIndex(StockColumns._ROOMID)) != -1) {
			bean.setRoomId(c.getInt(index));
		}
		if ((index = c.getColumnIndex(StockColumns._AUTH)) != -1) {
			bean.setAuth(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._BID)) != -1) {
			bean.setBid(c.getInt(index));
		}
		if ((index = c.getColumnIndex(StockColumns._LEVEL)) != -1) {
			bean.setLevel(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._CODE)) != -1) {
			bean.setCode(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._NUM)) != -1) {
			bean.setNum(c.getInt(index));
		}
		if ((index = c.getColumnIndex(StockColumns._OPERID)) != -1) {
			bean.setOper_id(c.getLong(index));
		}
		if ((index = c.getColumnIndex(StockColumns._OPERNAME)) != -1) {
			bean.setOper_name(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._OPRICE)) != -1) {
			// oprice, percent, time and price are all read with getString, so the bean holds them
			// as text.
			bean.setOprice(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._PERCENT)) != -1) {
			bean.setPercent(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._TIME)) != -1) {
			bean.setTime(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._VIP)) != -1) {
			bean.setVip(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._PRICE)) != -1) {
			bean.setPrice(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._NAME)) != -1) {
			bean.setName(c.getString(index));
		}
		if ((index = c.getColumnIndex(StockColumns._UNREADCOUNT)) != -1) {
			bean.setUnReadCount(c.getInt(index));
		}
		if ((index = c.getColumnIndex(StockColumns._MARK)) != -1) {
			bean.setMark(c.getInt(index));
		}
		if ((index = c.getColumnIndex(StockColumns._DPMEMO)) != -1) {
			bean.setDpmemo(c.getString(index));
		}
		
		// lastTime is read as a long while time above is a string, so the two are kept under
		// different types.
		if ((index = c.getColumnIndex(StockColumns._LASTTIME)) != -1) {
			bean.setLastTime(c.getLong(index));
		}
		return bean;
	}

	@Override
	public ContentValues deconstruct(StockBean t) {
		// Key order here differs from build but only the column name matters; unReadCount and mark
		// are written as ints from their getters.
		ContentValues values = new ContentValues();
		values.put(StockColumns._USERID, t.getUserId());
		values.put(StockColumns._ROOMID, t.getRoomId());
		values.put(StockColumns._AUTH, t.getAuth());
		values.put(StockColumns._BID, t.getBid());
		values.put(StockColumns._LEVEL, t.getLevel());
		values.put(StockColumns._CODE, t.getCode());
		values.put(StockColumns._NAME, t.getName());
		values.put(StockColumns._NUM, t.getNum());
		values.put(StockColumns._OPERID, t.getOper_id());
		values.put(StockColumns._OPERNAME, t.getOper_name());
		values.put(StockColumns._OPRICE, t.getOprice());
		values.put(StockColumns._PERCENT, t.getPercent());
		values.put(StockColumns._TIME, t.getTime());
		values.put(StockColumns._PRICE, t.getPrice());
		values.put(StockColumns._VIP, t.getVip());
		values.put(StockColumns._UNREADCOUNT, t.getUnReadCount());
		values.put(StockColumns._MARK, t.getMark());
		values.put(StockColumns._DPMEMO, t.getDpmemo());
		values.put(StockColumns._LASTTIME, t.getLastTime());
		return values;
	}

}
