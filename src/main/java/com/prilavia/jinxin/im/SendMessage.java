/*
 * Mutable record of one sent request: how often it was sent and when it was last sent.
 */
package com.prilavia.jinxin.im;

import com.prilavia.jinxin.im.bean.request.GenericRequest;

/**
 * 要发送的包信息
 */
public class SendMessage {
	public int times = 0;
	public GenericRequest request;
	public long dateTime = 0;

}
