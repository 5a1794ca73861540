/*
 * Converts chat-list rows between a Cursor and ChatMessageBean. build fills a new bean from
 * whichever columns the cursor's current row carries, and deconstruct writes every column except
 * _ID into ContentValues. The column names share their strings with ChatBuilder's, such as _roomId
 * and _message, but here userId and targetGid are read as longs rather than ints.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.ChatMessageBean;

/**
 *
 * 聊天列表消息
 */

public class ChatMessageBuilder extends DBBuilder<ChatMessageBean> {

    /**
     * Uses BaseColumns._ID directly, which is the same constant ChatMessageColumns inherits. Any
     * column missing from the projection returns -1, and its field keeps the bean's default.
     */
    @Override
    public ChatMessageBean build(Cursor c) {

        ChatMessageBean bean = new ChatMessageBean();

        int cid = c.getColumnIndex(BaseColumns._ID) ;
        if (cid != -1){
            bean.id = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._ROOM_ID) ;
        if (cid != -1){
            bean.roomId = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._USER_ID) ;
        if (cid != -1){
            bean.userId = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._TARGET_GID) ;
        if (cid != -1){
            bean.targetGid = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._WITH_UID) ;
        if (cid != -1){
            bean.withUid = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._MESSAGE) ;
        if (cid != -1){
            bean.message = c.getString(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._PROPERTY) ;
        if (cid != -1){
            bean.property = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._MESSAGE_TIME) ;
        if (cid != -1){
            bean.messageTime = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatMessageColumns._UNREAD_MSG_COUNT) ;
        if (cid != -1){
            bean.unreadMsgCount = c.getInt(cid);
        }

        return bean;
    }

    /**
     * _ID is not put, per the auto-increment rule in DBBuilder. unreadMsgCount is put exactly as
     * the bean holds it, with no arithmetic against any stored count.
     */
    @Override
    public ContentValues deconstruct(ChatMessageBean t) {

        ContentValues values = new ContentValues();

        values.put(ChatMessageColumns._ROOM_ID, t.roomId);

        values.put(ChatMessageColumns._USER_ID, t.userId);

        values.put(ChatMessageColumns._TARGET_GID, t.targetGid);

        values.put(ChatMessageColumns._WITH_UID, t.withUid);

        values.put(ChatMessageColumns._MESSAGE, t.message);

        values.put(ChatMessageColumns._PROPERTY, t.property);

        values.put(ChatMessageColumns._MESSAGE_TIME, t.messageTime);

        values.put(ChatMessageColumns._UNREAD_MSG_COUNT, t.unreadMsgCount);

        return values;
    }



    public interface ChatMessageColumns extends BaseColumns {

        String _ROOM_ID = "_roomId";  //房间号
        String _USER_ID = "_userId";  //用户id
        String _TARGET_GID = "_targetGid";  //目标id(可能为用户Id，群组Id)
        String _WITH_UID = "_withUid";  //可能为聊天对象的Id(可能为群组id)
        String _MESSAGE = "_message"; //消息内容
        String _PROPERTY = "_property"; //消息属性 ---- 个人或者群消息
        String _MESSAGE_TIME = "_messageTime";  //消息时间
        String _UNREAD_MSG_COUNT = "_unreadMsgCount"; //未读消息
        /**
         * ALL_COLUMNS lists all nine columns including _ID, while REQUIRED_COLUMNS names only the
         * first four non-id columns.
         */
        String[] ALL_COLUMNS = new String[] {_ID, _ROOM_ID, _USER_ID, _TARGET_GID, _WITH_UID, _MESSAGE, _PROPERTY, _MESSAGE_TIME,_UNREAD_MSG_COUNT};
        String[] REQUIRED_COLUMNS = new String[] {_ROOM_ID, _USER_ID, _TARGET_GID, _WITH_UID};
    }

}
