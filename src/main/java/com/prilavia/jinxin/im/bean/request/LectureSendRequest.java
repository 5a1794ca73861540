package com.prilavia.jinxin.im.bean.request;

import com.prilavia.jinxin.im.bean.BaseStructData;

/**
 * Builds command 1019: the id, the header, a zero byte, property as an int, and lecture as a
 * length-prefixed UTF-8 string. toString packs again on each call, and falls back to the
 * header-only form if packing throws.
 */
public class LectureSendRequest extends GenericRequest {

	public int property;
	public String lecture;

	@Override
	public byte[] pack() throws Exception {

		BaseStructData _body = new BaseStructData();
		
		_body.setShort((short) 1019);
		_body.setBytes(this.writeHeadBytes());// 头
		_body.setByte((byte) 0);
		_body.setInt(property); 
		_body.setString(lecture);
		return _body.getBytes();
	}


	@Override
	public String toString() {
		try {
			return super.toString()+pack()+"roomId"+roomId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.toString();
	}

}
