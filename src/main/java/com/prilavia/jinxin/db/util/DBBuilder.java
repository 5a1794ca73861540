/*
 * Declares the two-way contract each builder implements: build turns a cursor row into an object,
 * and deconstruct turns one into ContentValues.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DBBuilder<T> {

    /**
     * 将数据库的一行的数据转换成实体类对象
     */
    public abstract T build(Cursor c);

    /**
     * 将实体的属性拆解成contentValues，然后插入到数据库中。
     * 注意：若存在自增字段 “_id”，拆解时请勿存到contentValues,否则会自增失败，
     */
    public abstract ContentValues deconstruct(T object);
}
