/*
 * On each timer broadcast, messages sent fewer than three times and at most 24 hours old are
 * queued for resending. Every other message gets a failure result queued and is removed.
 */
package com.prilavia.jinxin.im.timer;

import com.prilavia.jinxin.im.MessageQueue;
import com.prilavia.jinxin.im.SendMessage;

import java.util.Iterator;
import java.util.Map;

public class SendMsgTimerRecive extends TimerRecive {
	private Map<Long, SendMessage> sendMsg;
	
	public SendMsgTimerRecive(Map<Long, SendMessage> sendMsg) {
		super();
		this.sendMsg = sendMsg;
	}

	@Override
	public void dealwith() {
		if(!sendMsg.isEmpty()){
			Iterator<Map.Entry<Long, SendMessage>> it = sendMsg.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Long, SendMessage> entry = it.next();
				SendMessage msg = entry.getValue();
				// 发送达到三次 or 发送时间超过24小时的 消息直接反馈失败记录
				if(msg.times < 3 && (System.currentTimeMillis() - msg.dateTime) <= 24 * 60 * 60 * 1000){
					// 重发消息
					MessageQueue.instance().addReq(msg.request);
				} else{
					MessageQueue.instance().addReS(msg.request.failResult());
					it.remove();
				}
			}
		} else{
			// This runs on the first tick that finds the map already empty, not on the tick that
			// removes the last entry.
			MessageQueue.instance().getTimer().cancelscheduleTimer();
		}
	}
}
