/*
 * The fields start as code 0 and content null; because 0 is not 17, an event posted without
 * setCode counts as a picture.
 */
package com.prilavia.jinxin.event;

/**
 * A viewpoint to publish: code 17 = text in content, otherwise content is a picture path.
 */
public class PublishViewPointEvent extends BaseEvent {

	private int code;
	private String content;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
