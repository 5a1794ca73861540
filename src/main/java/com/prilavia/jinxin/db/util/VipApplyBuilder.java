/*
 * Converts a VipApplyBean to ContentValues and back from a Cursor using the names in
 * VipApplyColumns. deconstruct puts all thirteen columns declared directly in the interface. build
 * reads each of them back only when the cursor includes it, leaving the bean's default otherwise.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.VipApplyBean;

public class VipApplyBuilder extends DBBuilder<VipApplyBean> {

    public interface VipApplyColumns extends BaseColumns {
        /**
         * Holds the bean's id (getId/setId), kept apart from the _ID row column inherited from
         * BaseColumns.
         */
        String _VIPID = "_vipId";
        String _USERID = "_userId";
        String _ROOMID = "_roomId";
        /**
         * A separate column from _USERID ("_userId"): this one stores getUser_id and the other
         * stores getUserId, so the two constants must not be swapped.
         */
        String _USER_ID = "_user_id";
        String _APPLYTIME = "_applyTime";
        String _APPLYFLAG = "_applyFlag";
        String _OPDATE = "_opDate";
       
        String _INVITEID = "_inviteId";
        String _OPNAME = "_opName";
       
        String _APPLYFLAGSORRY = "_applyFlagSorry";
        String _UNREADSTATUS = "_unreadStatus";
        String _APPLYMEMO = "_applyMemo";
        String _TIME = "_time";
    }

    /**
     * ContentValues is keyed by name, so the puts need not follow build's read order.
     */
    @Override
    public ContentValues deconstruct(VipApplyBean bean) {
        final ContentValues values = new ContentValues();
        values.put(VipApplyColumns._VIPID, bean.getId());
        values.put(VipApplyColumns._USERID, bean.getUserId());
        values.put(VipApplyColumns._USER_ID, bean.getUser_id());
        values.put(VipApplyColumns._APPLYTIME, bean.getApply_time());
        values.put(VipApplyColumns._APPLYFLAG, bean.getApply_flag());
        values.put(VipApplyColumns._OPDATE, bean.getOp_date());
        values.put(VipApplyColumns._ROOMID, bean.getRoomId());
        values.put(VipApplyColumns._INVITEID, bean.getInvite_id());
        values.put(VipApplyColumns._OPNAME, bean.getOp_name());
        values.put(VipApplyColumns._APPLYFLAGSORRY, bean.getApply_flag_sorry());
        values.put(VipApplyColumns._UNREADSTATUS, bean.getUnreadStatus());
        values.put(VipApplyColumns._APPLYMEMO, bean.getApply_memo());
        values.put(VipApplyColumns._TIME, bean.getTime());
        return values;
    }

    @Override
    public VipApplyBean build(Cursor cursor) {
        final VipApplyBean bean = new VipApplyBean();
        // Numeric fields use the getter matching their stored width: id, roomId and unreadStatus
        // via getInt, and userId, user_id and time via getLong; the rest come back as strings.
        int index = cursor.getColumnIndex(VipApplyColumns._VIPID);
        if (index != -1) {
            bean.setId(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(VipApplyColumns._USERID);
        if (index != -1) {

            bean.setUserId(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(VipApplyColumns._ROOMID);
        if (index != -1) {

            bean.setRoomId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(VipApplyColumns._USER_ID);
        if (index != -1) {
            bean.setUser_id(cursor.getLong(index));
        }

        index = cursor.getColumnIndex(VipApplyColumns._APPLYTIME);
        // Apply time and op date are kept as strings, unlike _TIME, which is read as a long.
        if (index != -1) {
            bean.setApply_time(cursor.getString(index));
        }
        index = cursor.getColumnIndex(VipApplyColumns._APPLYFLAG);
        if (index != -1) {
            bean.setApply_flag(cursor.getString(index));
        }
        index = cursor.getColumnIndex(VipApplyColumns._OPDATE);
        if (index != -1) {
            bean.setOp_date(cursor.getString(index));
        }
        index = cursor.getColumnIndex(VipApplyColumns._INVITEID);
        if (index != -1) {

            bean.setInvite_id(cursor.getString(index));
        }
        index = cursor.getColumnIndex(VipApplyColumns._OPNAME);
        if (index != -1) {

            bean.setOp_name(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex(VipApplyColumns._APPLYFLAGSORRY);
        if (index != -1) {

            bean.setApply_flag_sorry(cursor.getString(index));
        }

        index = cursor.getColumnIndex(VipApplyColumns._UNREADSTATUS);
        if (index != -1) {
            // For a SQL NULL, getInt returns 0, so a missing unread status reads as 0.
            bean.setUnreadStatus(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(VipApplyColumns._APPLYMEMO);
        if (index != -1) {
            bean.setApply_memo(cursor.getString(index));
        }

        index = cursor.getColumnIndex(VipApplyColumns._TIME);
        if (index != -1) {
            bean.setTime(cursor.getLong(index));
        }
        return bean;
    }

}
