/*
 * Carries a single OpenAccountApplicationBean, which is null until setBean is called; the event
 * holds nothing else.
 */
package com.prilavia.jinxin.event;

import com.prilavia.jinxin.bean.OpenAccountApplicationBean;

public class OpenAccountApplicationEvent extends BaseEvent {

	private OpenAccountApplicationBean bean;

	public OpenAccountApplicationBean getBean() {
		return bean;
	}

	public void setBean(OpenAccountApplicationBean bean) {
		this.bean = bean;
	}
}
