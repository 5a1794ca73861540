/*
 * Converts contact rows between a Cursor and ContactsBean like ContactsBuilder, but also reads and
 * writes _loginUserId through the bean's loginUserId field. build copies every column present in
 * the cursor's current row and skips absent ones; deconstruct emits eighteen keys, all except _ID.
 * The nested ContactsColumns shadows the same-named interface in ContactsBuilder, so every
 * ContactsColumns reference in this class resolves to its own constants, including _LOGINUSERID.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.ContactsBean;

/**
 * Shares ContactsBean with ContactsBuilder, so a bean built by either can be passed to the other's
 * deconstruct. Only this class includes loginUserId in its output.
 */
public class ContactsDBBuilder extends DBBuilder<ContactsBean> {

    /**
     * Reads _loginUserId first, then the same seventeen columns ContactsBuilder reads. A column
     * missing from the cursor gives -1 from getColumnIndex, and its field keeps its default. The
     * cursor must be on a row.
     */
    @Override
    public ContactsBean build(Cursor c) {
        ContactsBean object = new ContactsBean();
        int rowid = c.getColumnIndex(ContactsColumns._LOGINUSERID);
        if (rowid != -1) {
            object.loginUserId = c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._USER_ID);
        if (rowid != -1) {
            object.userId = c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._NICK_NAME);
        if (rowid != -1) {
            object.nickName = c.getString(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._HEAD_IMG);
        if (rowid != -1) {
            object.headImg = c.getString(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._AUTHORIZE);
        if (rowid != -1) {
            object.authorize = c.getString(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._USER_PROP);
        if (rowid != -1) {
            object.userProp = c.getInt(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._ONLINE_STATE);
        if (rowid != -1) {
            // Narrowed to byte, so a stored 200 reads back as -56. clientType and accountType
            // below are narrowed the same way.
            object.onlineState = (byte) c.getInt(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._ONLINE_STATE_TIME);
        if (rowid != -1) {
            // Time values use getLong, so ones past the int range are kept.
            object.onlineStateTime = c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._CLIENT_TYPE);
        if (rowid != -1) {
            object.clientType = (byte) c.getInt(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._CLIENT_DESCRIP);
        if (rowid != -1) {
            object.clientDescrip = c.getString(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._USER_LEVEL);
        if (rowid != -1) {
            object.userlevel = c.getString(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._LAST_LOGIN_TIME);
        if (rowid != -1) {
            object.lastLoginTime = c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._INVITE_USER_ID);
        if (rowid != -1) {
            object.inviteUserId = c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._LAST_ACTIVE_TIME);
        if (rowid != -1) {
            object.lastActiveTime = c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._ACCOUNT_TYPE);
        if (rowid != -1) {
            // getLong followed by a byte cast keeps the low eight bits, so 258 becomes 2.
            object.accountType = (byte)c.getLong(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._SELF_NICK_NAME);
        if (rowid != -1) {
            object.selfNickName = c.getString(rowid);
        }
        rowid = c.getColumnIndex(ContactsColumns._SELF_HEAD_IMG);
        if (rowid != -1) {
            object.selfHeadImg = c.getString(rowid);
        }
        // ALL_COLUMNS lists _roomId, so roomId is set from a query using that projection.
        rowid = c.getColumnIndex(ContactsColumns._ROOMID);
        if (rowid != -1) {
            object.roomId = c.getInt(rowid);
        }
        return object;
    }

    /**
     * _ID is not put, per DBBuilder's auto-increment note.
     */
    @Override
    public ContentValues deconstruct(ContactsBean t) {
        ContentValues values = new ContentValues();
        values.put(ContactsColumns._USER_ID, t.userId);
        values.put(ContactsColumns._NICK_NAME, t.nickName);
        values.put(ContactsColumns._HEAD_IMG, t.headImg);
        values.put(ContactsColumns._AUTHORIZE, t.authorize);
        values.put(ContactsColumns._USER_PROP, t.userProp);
        values.put(ContactsColumns._ONLINE_STATE, t.onlineState);
        values.put(ContactsColumns._ONLINE_STATE_TIME, t.onlineStateTime);
        values.put(ContactsColumns._CLIENT_TYPE, t.clientType);
        values.put(ContactsColumns._CLIENT_DESCRIP, t.clientDescrip);
        values.put(ContactsColumns._USER_LEVEL, t.userlevel);
        values.put(ContactsColumns._LAST_LOGIN_TIME, t.lastLoginTime);
        values.put(ContactsColumns._INVITE_USER_ID, t.inviteUserId);
        values.put(ContactsColumns._LAST_ACTIVE_TIME, t.lastActiveTime);
        values.put(ContactsColumns._ACCOUNT_TYPE, t.accountType);
        values.put(ContactsColumns._SELF_NICK_NAME, t.selfNickName);
        values.put(ContactsColumns._SELF_HEAD_IMG, t.selfHeadImg);
        values.put(ContactsColumns._ROOMID, t.roomId);
        // Only this builder writes _loginUserId; ContactsBuilder's values have no such key.
        // ContentValues is keyed by name, so putting it last has no effect on the result.
        values.put(ContactsColumns._LOGINUSERID, t.loginUserId);
        return values;
    }

    /**
     * Same column strings as ContactsBuilder.ContactsColumns plus _LOGINUSERID. Both interfaces
     * share the _roomId text with the chat builders.
     */
    public interface ContactsColumns extends BaseColumns {
        String _USER_ID = "_userId";
        String _NICK_NAME = "_nickName";
        String _HEAD_IMG = "_headImg";
        String _AUTHORIZE = "_authorize";
        String _USER_PROP = "_userProp";
        String _ONLINE_STATE = "_onlineState";
        String _ONLINE_STATE_TIME = "_onlineStateTime";
        String _CLIENT_TYPE = "_clientType";
        String _CLIENT_DESCRIP = "_clientDescrip";
        String _USER_LEVEL = "_userLevel";
        String _LAST_LOGIN_TIME = "_lastLoginTime";
        String _INVITE_USER_ID = "_inviteUserId";
        String _LAST_ACTIVE_TIME = "_lastActiveTime";
        String _ACCOUNT_TYPE = "_accountType";
        String _SELF_NICK_NAME = "_selfNickName";
        String _SELF_HEAD_IMG = "_selfHeadImg";
        String _ROOMID = "_roomId";
        String _LOGINUSERID = "_loginUserId";
        /**
         * _loginUserId is not in this projection, so build leaves loginUserId at its default for
         * cursors opened with it.
         */
        String[] ALL_COLUMNS = new String[]{_ID, _USER_ID, _NICK_NAME, _HEAD_IMG, _AUTHORIZE,
                _USER_PROP, _ONLINE_STATE, _ONLINE_STATE_TIME, _CLIENT_TYPE, _CLIENT_DESCRIP, _USER_LEVEL, _LAST_LOGIN_TIME,
                _INVITE_USER_ID, _LAST_ACTIVE_TIME, _ACCOUNT_TYPE, _SELF_NICK_NAME, _SELF_HEAD_IMG, _ROOMID};
        /**
         * The same eight columns as ContactsBuilder's REQUIRED_COLUMNS; _LOGINUSERID is not among
         * them.
         */
        String[] REQUIRED_COLUMNS = new String[]{_USER_ID, _AUTHORIZE, _USER_PROP, _ONLINE_STATE,
                _ONLINE_STATE_TIME, _CLIENT_TYPE, _USER_LEVEL, _SELF_NICK_NAME};
    }
}
