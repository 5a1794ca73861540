/*
 * Base for every decoded server packet: copies the raw bytes into a BaseStructData cursor, reads
 * the common header and leaves the cursor at the start of the body. Subclass constructors must
 * call super(src) first and then read their own fields from baseStructData in wire order.
 */
package com.prilavia.jinxin.im.bean.response;

import com.prilavia.jinxin.event.BaseEvent;
import com.prilavia.jinxin.im.bean.BaseStructData;

public class GenericResponse extends BaseEvent{

	public BaseStructData baseStructData;
	public short id;				//包类型
	public short dataLen;			//包长度
	public long packId;				//包标识
	public int sessionKey;			//会话Key
	public int institutionId;		//机构号
	public int roomId;				//房间号
	
	/**
	 * Builds a header-only instance with just id set; baseStructData stays null, so no body can be
	 * read through it.
	 */
	public GenericResponse(short id) {
		super();
		this.id = id;
	}

	public GenericResponse(byte[] src) {
		super();
		baseStructData = new BaseStructData(src.length);
		baseStructData.setBytes(src);
		baseStructData.reset();
		
		this.id = baseStructData.getShort();
		this.dataLen = baseStructData.getShort();
		this.packId = baseStructData.getLong();
		this.sessionKey = baseStructData.getInt();
		this.institutionId = baseStructData.getInt();
		this.roomId = baseStructData.getInt();
		// Resumes at offset 4 + dataLen, so dataLen counts the header bytes after id and itself;
		// with dataLen 20 the body starts right after roomId at 24, and a larger value skips extra
		// header bytes.
		baseStructData.setPosition(4 + dataLen);
	}

	@Override
	public String toString() {
		return "GenericResponse [baseStructData=" + baseStructData + ", id="
				+ id + ", dataLen=" + dataLen + ", packId=" + packId
				+ ", sessionKey=" + sessionKey + ", institutionId="
				+ institutionId + ", roomId=" + roomId + "]";
	}
}
