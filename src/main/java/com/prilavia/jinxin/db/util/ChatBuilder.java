/*
 * Maps one chat row between an Android Cursor and a ChatBean in both directions. build copies each
 * column it finds in the cursor's current row into a new bean, and deconstruct turns a bean back
 * into ContentValues for writing to the database. The nested ChatColumns interface holds the
 * column names both methods use, plus two projections, so reading and writing stay keyed on the
 * same strings. Reading tolerates partial projections, while writing always emits the same
 * fourteen non-id columns.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.ChatBean;

/**
 * 与服务器交互的用户和群组聊天的数据
 */
public class ChatBuilder extends DBBuilder<ChatBean> {

    /**
     * Reads only the cursor's current row, so the caller must position the cursor first. Each
     * column is looked up by name and skipped when getColumnIndex returns -1, which leaves that
     * bean field at its default. A cursor opened with any subset of ALL_COLUMNS therefore still
     * works.
     */
    @Override
    public ChatBean build(Cursor c) {

        ChatBean object = new ChatBean();

        int cid = c.getColumnIndex(ChatColumns._ID) ;
        if(cid != -1){
            object.id = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._ROOM_ID) ;
        if(cid != -1){
            object.roomId = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._USER_ID) ;
        if(cid != -1){
            object.userId = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._TARGET_GID) ;
        if(cid != -1){
            object.targetGid = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._WITH_UID) ;
        if(cid != -1){
            object.withUid = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatColumns._DIRECTION) ;
        if(cid != -1){
            object.direction = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._DELIVERY_STATUS) ;
        if(cid != -1){
            object.deliveryStatus = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._PACK_ID) ;
        if(cid != -1){
            object.packId = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatColumns._DATA_LEN) ;
        if(cid != -1){
            // The value is narrowed to a byte, so stored numbers outside -128..127 wrap: 300 is
            // read back as 44.
            object.dataLen = (byte) c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._MESSAGE_ID) ;
        if(cid != -1){
            object.messageId = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatColumns._SENDER_ID) ;
        if(cid != -1){
            object.senderId = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatColumns._RECVER_ID) ;
        if(cid != -1){
            object.recverId = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatColumns._MESSAGE_TIME) ;
        if(cid != -1){
            object.messageTime = c.getLong(cid);
        }

        cid = c.getColumnIndex(ChatColumns._PROPERTY) ;
        if(cid != -1) {
            object.property = c.getInt(cid);
        }

        cid = c.getColumnIndex(ChatColumns._MESSAGE) ;
        if(cid != -1){
            object.message = c.getString(cid);
        }

        return object;
    }

    /**
     * _ID is not put, matching the rule in DBBuilder that the auto-increment id must not be
     * written. Every other column is put unconditionally, so the result always has fourteen keys,
     * including fields the bean left at their defaults.
     */
    @Override
    public ContentValues deconstruct(ChatBean t) {

        ContentValues values = new ContentValues();

        values.put(ChatColumns._ROOM_ID, t.roomId);
        values.put(ChatColumns._USER_ID, t.userId);
        values.put(ChatColumns._TARGET_GID, t.targetGid);
        values.put(ChatColumns._WITH_UID, t.withUid);
        values.put(ChatColumns._PACK_ID, t.packId);
        values.put(ChatColumns._DIRECTION, t.direction);
        values.put(ChatColumns._DELIVERY_STATUS, t.deliveryStatus);
        values.put(ChatColumns._DATA_LEN, t.dataLen);
        values.put(ChatColumns._MESSAGE_ID, t.messageId);
        values.put(ChatColumns._SENDER_ID, t.senderId);
        values.put(ChatColumns._RECVER_ID, t.recverId);
        values.put(ChatColumns._MESSAGE_TIME, t.messageTime);
        values.put(ChatColumns._PROPERTY, t.property);
        values.put(ChatColumns._MESSAGE, t.message);

        return values;
    }

    public interface ChatColumns extends BaseColumns {

        String _ROOM_ID = "_roomId";  //房间号
        String _USER_ID = "_userId";  //用户id
        String _TARGET_GID = "_targetGid";  //目标id(可能为用户Id，群组Id)
        String _WITH_UID = "_withUid";  //可能为聊天对象的Id(可能为群组id)
        String _DIRECTION = "_direction";   //消息方向
        String _DELIVERY_STATUS = "_deliveryStatus";  //投递状态
        String _PACK_ID = "_packId";  //消息Id
        String _DATA_LEN = "_dataLen";  //数据长度
        String _MESSAGE_ID = "_messageId";    //发送者的消息Id
        String _SENDER_ID = "_senderId";  //转发者Id
        String _RECVER_ID = "_recverId";  //接收者Id
        String _MESSAGE_TIME = "_messageTime";  //消息时间
        String _PROPERTY = "_property"; //消息属性 ---- 个人或者群消息
        String _MESSAGE = "_message"; //消息内容
        /**
         * Includes _ID so that build can read back the row id. REQUIRED_COLUMNS names seven
         * columns and leaves out _ID.
         */
        String[] ALL_COLUMNS = new String[] {_ID, _ROOM_ID, _USER_ID, _TARGET_GID, _WITH_UID, _DIRECTION, _DELIVERY_STATUS, _PACK_ID, _DATA_LEN, _MESSAGE_ID,_SENDER_ID,_RECVER_ID,_MESSAGE_TIME,_PROPERTY,_MESSAGE};
        String[] REQUIRED_COLUMNS = new String[] {_ROOM_ID, _USER_ID, _TARGET_GID, _WITH_UID,_DIRECTION, _DELIVERY_STATUS, _PACK_ID};
    }
}
