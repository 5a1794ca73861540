/*
 * Maps a DiscoveryBean to and from one database row through the DBBuilder contract: deconstruct
 * turns a bean into a ContentValues keyed by the DiscoveryColumns names, and build turns the
 * cursor's current row back into a new bean. Both methods cover the same fifteen columns, so a row
 * inserted from deconstruct and queried with those columns reads back into the same set of fields.
 * build looks each column up by name, so it works with any projection and column order, and it
 * sets only the fields whose columns are present.
 */
package com.prilavia.jinxin.db.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.prilavia.jinxin.bean.DiscoveryBean;

/**
 * 标题:DisDBBuilder
 *    转换DiscoveryBean为数据库字段，或数据库字段转为DiscoveryBean
 * 
 */
public class DisDBBuilder extends DBBuilder<DiscoveryBean>{

	/**
	 * Column names shared by both directions of the mapping; extending BaseColumns also brings in
	 * _ID and _COUNT, neither of which this class reads or writes.
	 */
	public static interface DiscoveryColumns extends BaseColumns{
		static final String _DTYPE = "_dtype";
		static final String _TITlE = "_title";
		static final String _PRAISE = "_praise";
		static final String _ISPRAISE = "_ispraise";
		static final String _TYPE = "_type";
		static final String _MEMO = "_memo";
		static final String _SENDTIME = "_sendtime";
		static final String _SENDERID = "_senderid";
		static final String _ROOMID = "_roomid";
		static final String _TID = "_tid";
		static final String _USERID = "_uid";
		static final String _STUDIONAME = "_studioName";
		static final String _STUDIOLOGO = "_studioLogo";
		static final String _USERNAME = "_userName";
		static final String _INPRICE = "_inprice";
		static final String _OUTPRICE = "_outprice";
		static final String _PERCENT = "_percent";
		static final String _SENDERNAME = "_senderName";
	}
	@Override
	public DiscoveryBean build(Cursor c) {
		DiscoveryBean bean = new DiscoveryBean();
		// Reused for every lookup; getColumnIndex returns -1 when the cursor has no column of that
		// name, so a query whose projection omits _dtype leaves dtype at the bean's default
		// instead of failing.
		int index = -1;
		if((index = c.getColumnIndex(DiscoveryColumns._DTYPE)) != -1){
			bean.setDtype(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._TITlE)) != -1){
			bean.setTitle(c.getString(index));
		}
		// praise is read as an int while ispraise below is read as a string, matching the types
		// deconstruct puts for them.
		if((index = c.getColumnIndex(DiscoveryColumns._PRAISE)) != -1){
			bean.setPraise(c.getInt(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._ISPRAISE)) != -1){
			bean.setIspraise(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._TYPE)) != -1){
			bean.setType(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._MEMO)) != -1){
			bean.setMemo(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._SENDTIME)) != -1){
			bean.setSendTime(c.getLong(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._SENDERID)) != -1){
			bean.setSenderId(c.getLong(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._ROOMID)) != -1){
			bean.setRoomid(c.getInt(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._TID)) != -1){
			bean.setTid(c.getInt(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._USERID)) != -1){
			bean.setuId(c.getLong(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._SENDERNAME)) != -1){
			bean.setSenderName(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._INPRICE)) != -1){
			bean.setInprice(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._OUTPRICE)) != -1){
			bean.setOutprice(c.getString(index));
		}
		if((index = c.getColumnIndex(DiscoveryColumns._PERCENT)) != -1){
			bean.setPercent(c.getString(index));
		}
		return bean;
	}

	@Override
	public ContentValues deconstruct(DiscoveryBean t) {
		// Each put picks the ContentValues overload from the getter's return type, so the stored
		// type follows the bean's field type; no _ID is put, so the values carry no row identity.
		ContentValues values = new ContentValues();
		values.put(DiscoveryColumns._DTYPE, t.getDtype());
		values.put(DiscoveryColumns._TITlE, t.getTitle());
		values.put(DiscoveryColumns._PRAISE, t.getPraise());
		values.put(DiscoveryColumns._ISPRAISE, t.getIspraise());
		values.put(DiscoveryColumns._TYPE, t.getType());
		values.put(DiscoveryColumns._MEMO, t.getMemo());
		values.put(DiscoveryColumns._SENDTIME, t.getSendTime());
		values.put(DiscoveryColumns._SENDERID, t.getSenderId());
		values.put(DiscoveryColumns._ROOMID, t.getRoomid());
		values.put(DiscoveryColumns._TID, t.getTid());
		values.put(DiscoveryColumns._USERID, t.getuId());
		values.put(DiscoveryColumns._SENDERNAME, t.getSenderName());
		values.put(DiscoveryColumns._INPRICE, t.getInprice());
		values.put(DiscoveryColumns._OUTPRICE, t.getOutprice());
		values.put(DiscoveryColumns._PERCENT, t.getPercent());
		return values;
	}
	

}
