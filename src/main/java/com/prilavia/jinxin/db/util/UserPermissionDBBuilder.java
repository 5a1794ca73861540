/*
 * Maps a UserPermission bean to and from a row named by UserPermissionColumns. deconstruct fills
 * six columns: room, user, name, face URL, role and server token. build reads those same six back,
 * each only when the cursor includes it.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.UserPermission;

public class UserPermissionDBBuilder extends DBBuilder<UserPermission> {
    public interface UserPermissionColumns extends BaseColumns {
        String _ROOMID = "_roomId";
        String _USERID = "_userId";
        /**
         * The value has no leading space. Any query or schema using this column must match it
         * exactly.
         */
        String _NAME = "_name";
        String _FACEURL = "_faceUrl";
        /**
         * Holds the role id: deconstruct writes getRoleId here and build passes the value to
         * setRoleId.
         */
        String _ROOLID = "_roolId";
        String _SERVERTOKEN = "_serverToken";
        String _AUTH = "_auth";
    }

    @Override
    public ContentValues deconstruct(UserPermission bean) {
        final ContentValues values = new ContentValues();
        values.put(UserPermissionColumns._ROOMID, bean.getRoomId());
        values.put(UserPermissionColumns._USERID, bean.getUserId());
        values.put(UserPermissionColumns._NAME, bean.getName());
        values.put(UserPermissionColumns._FACEURL, bean.getFaceUrl());
        values.put(UserPermissionColumns._ROOLID, bean.getRoleId());
        values.put(UserPermissionColumns._SERVERTOKEN, bean.getServerToken());
        return values;
    }

    @Override
    public UserPermission build(Cursor cursor) {
        final UserPermission bean = new UserPermission();

        // A column absent from the cursor gives index -1 and leaves that bean field at its
        // default, so partial projections are accepted.
        int index = cursor.getColumnIndex(UserPermissionColumns._ROOMID);
        if (index != -1) {
            // Room ids are read as int and user ids as long, the same split the other builders in
            // this package use.
            bean.setRoomId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(UserPermissionColumns._USERID);
        if (index != -1) {
            bean.setUserId(cursor.getLong(index));
        }

        index = cursor.getColumnIndex(UserPermissionColumns._NAME);
        if (index != -1) {
            bean.setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex(UserPermissionColumns._FACEURL);
        if (index != -1) {
            bean.setFaceUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex(UserPermissionColumns._ROOLID);
        if (index != -1) {
            bean.setRoleId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(UserPermissionColumns._SERVERTOKEN);
        if (index != -1) {
            bean.setServerToken(cursor.getString(index));
        }
        index = cursor.getColumnIndex(UserPermissionColumns._AUTH);
        return bean;
    }

}
