/*
 * Converts a TradingOrderBean to ContentValues and back from a Cursor, keyed by the names in
 * TradingOrderColumns. deconstruct writes thirteen bean fields, one per column, leaving only
 * BaseColumns._ID unset. build reads each column only if the cursor's projection includes it, so
 * any column left out keeps the bean's default value.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.TradingOrderBean;

public class TradingOrderBuilder extends DBBuilder<TradingOrderBean> {
    public interface TradingOrderColumns extends BaseColumns {
        String _ROOM_ID = "_roomId";

        String _USER_ID = "_userId";

        /**
         * Holds the bean's id field, not the row id; BaseColumns._ID is a separate column.
         */
        String _BILL_ID = "_billId";

        String _DELIVERY_STATUS = "_deliveryStatus";

        String _NAME = "_name";

        String _OP = "_op";

        String _TYPE = "_type";

        String _JC = "_jc";

        String _TIME = "_time";

        String _CANDEL = "_candel";

        String _ZR = "_zr";

        String _ZS = "_zs";

        /**
         * Unlike the other names, this value has no leading underscore; any query or schema using
         * the column must spell it exactly as written.
         */
        String _MEMO = "memo";

        /**
         * The room, user and bill id columns, which deconstruct fills from bean.roomId,
         * bean.userId and bean.id.
         */
        String[] REQUIRED_COLUMNS = {
                _ROOM_ID, _USER_ID, _BILL_ID,
        };

        /**
         * Includes BaseColumns._ID, which deconstruct never writes; used as a projection, it lets
         * build find every mapped column.
         */
        String[] ALL_COLUMNS = {
                _ID, _ROOM_ID, _USER_ID,
                _BILL_ID, _DELIVERY_STATUS, _NAME,
                _OP, _TYPE, _JC,
                _TIME, _CANDEL, _ZR,
                _ZS, _MEMO
        };
    }

    @Override
    public ContentValues deconstruct(TradingOrderBean bean) {
        final ContentValues values = new ContentValues();
        values.put(TradingOrderColumns._ROOM_ID, bean.roomId);
        values.put(TradingOrderColumns._USER_ID, bean.userId);
        values.put(TradingOrderColumns._BILL_ID, bean.id);
        values.put(TradingOrderColumns._DELIVERY_STATUS, bean.deliveryStatus);
        values.put(TradingOrderColumns._NAME, bean.name);
        values.put(TradingOrderColumns._OP, bean.op);
        values.put(TradingOrderColumns._TYPE, bean.type);
        values.put(TradingOrderColumns._JC, bean.jc);
        values.put(TradingOrderColumns._TIME, bean.time);
        // candel is a boolean; SQLite binding stores it as 1 or 0, and build turns it back with
        // getInt > 0.
        values.put(TradingOrderColumns._CANDEL, bean.candel);
        values.put(TradingOrderColumns._ZR, bean.zr);
        values.put(TradingOrderColumns._ZS, bean.zs);
        values.put(TradingOrderColumns._MEMO, bean.memo);
        return values;
    }

    @Override
    public TradingOrderBean build(Cursor cursor) {
        final TradingOrderBean bean = new TradingOrderBean();

        // Each field is read only when getColumnIndex finds the column, since it returns -1
        // otherwise; for a SQL NULL, getInt and getLong give 0 and getString gives null.
        int index = cursor.getColumnIndex(TradingOrderColumns._ROOM_ID);
        if (index != -1) {
            bean.roomId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(TradingOrderColumns._USER_ID);
        if (index != -1) {
            bean.userId = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._BILL_ID);
        if (index != -1) {
            // The bill id column goes back into bean.id, mirroring deconstruct.
            bean.id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._DELIVERY_STATUS);
        if (index != -1) {
            bean.deliveryStatus = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._NAME);
        if (index != -1) {
            bean.name = cursor.getString(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._OP);
        if (index != -1) {
            bean.op = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._TYPE);
        if (index != -1) {
            bean.type = cursor.getString(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._JC);
        if (index != -1) {
            bean.jc = cursor.getString(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._TIME);
        if (index != -1) {
            bean.time = cursor.getString(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._CANDEL);
        if (index != -1) {
            // Any positive stored value reads as true, while 0 or a negative value reads as false;
            // for example 1 gives true and 0 gives false.
            bean.candel = cursor.getInt(index) > 0;
        }
        index = cursor.getColumnIndex(TradingOrderColumns._ZR);
        if (index != -1) {
            bean.zr = cursor.getString(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._ZS);
        if (index != -1) {
            bean.zs = cursor.getString(index);
        }
        index = cursor.getColumnIndex(TradingOrderColumns._MEMO);
        if (index != -1) {
            bean.memo = cursor.getString(index);
        }
        return bean;
    }
}
