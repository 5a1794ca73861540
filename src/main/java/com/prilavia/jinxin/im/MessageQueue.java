/*
 * A single shared instance owns a background looper thread and a map of sent requests keyed by
 * packId. addReq posts a request to that thread for sending and records it with a send count and a
 * timestamp. addReS reads a received packet's header and forwards it for parsing only when its
 * room id matches the current room. It then drops the map entry with the same packId. register
 * builds the MessageTimer over the same map, and unregister clears the context and cancels it.
 */
package com.prilavia.jinxin.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.im.bean.BaseStructData;
import com.prilavia.jinxin.im.bean.request.GenericRequest;
import com.prilavia.jinxin.im.timer.MessageTimer;
import com.prilavia.jinxin.im.timer.SendMsgTimerRecive;
import com.prilavia.jinxin.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息队列
 */
public class MessageQueue {
	private static final String TAG = "MessageQueue";
	private Map<Long,SendMessage> sendMap ;
	private LoopThread looeThread;
	private static MessageQueue inst = null;
	private static MessageTimer timer;
	private Context ctx;
	/**
	 * Starts the loop thread right away. Its mHandler stays null until that thread has prepared
	 * its Looper.
	 */
	private MessageQueue() {
		sendMap = new HashMap<Long,SendMessage>();
		looeThread = new LoopThread();
		looeThread.setName("MessageQueue");
		looeThread.start(); // 启动这个线程
	}

	/**
	 * Creates the instance lazily under the class lock. The first call therefore also starts the
	 * loop thread.
	 */
	public static MessageQueue instance() {
		synchronized (MessageQueue.class) {
			if (inst == null) {
				inst = new MessageQueue();
			}
		}
		return inst;
	}



	/**
	 * addReq arms the timer this creates whenever a context is set, so register must run first.
	 * SendMsgTimerRecive is given sendMap itself.
	 */
	public void register(Context ctx) {
		this.ctx = ctx;
		SendMsgTimerRecive tre = new SendMsgTimerRecive(sendMap);
		timer = new MessageTimer(ctx, tre, "com.prilavia.jinxin.sendMessageMap");
		
	}
	
	public void unregister() {
		ctx = null;
		if(timer!=null){
			timer.cancelscheduleTimer();
		}
	}

	public void addReq(GenericRequest req) {
		Log.log(TAG,  req.getClass().getName()+req);

		// With mHandler still null, the request is neither sent nor recorded.
		if (looeThread.mHandler != null) {
			looeThread.mHandler.removeMessages(0);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = req;
			looeThread.mHandler.sendMessage(msg);
			// Re-adding a packId reuses its entry. A second add of packId 7 leaves times at 2 and
			// refreshes the request and the time.
			SendMessage smg = sendMap.get(req.packId);
			if(smg==null){
				smg = new SendMessage();
			}
			smg.times++;
			smg.request = req;
			smg.dateTime = System.currentTimeMillis();
			sendMap.put(req.packId, smg);
			if(ctx!=null){
				timer.scheduleTimer(10000, true);
			}else{
				timer.cancelscheduleTimer();
			}

		}
	}

	public void addReS(byte[] data) {
		if (looeThread.mHandler != null&&data!=null&&data.length>0) {
			looeThread.mHandler.removeMessages(0);
			// After setBytes and reset, the limit equals data.length. The header is id at 0,
			// length at 2, packId at 4, sessionKey at 12, institutionId at 16 and roomId at 20: 24
			// bytes in all.
			BaseStructData respdata = new BaseStructData(data.length+10);
			respdata.setBytes(data);
			respdata.reset();
			short id = respdata.getShort();//id
			respdata.getShort();//length
			long packId = respdata.getLong();//packId
			respdata.getInt();//sessionKey
			respdata.getInt();// instituationId
			int roomId = respdata.getInt();// roomid
			// The pending entry below is removed whatever the room. Only packets for the current
			// room are parsed.
			if(roomId==IMManager.instance().getRoomId()){
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = id;
				msg.obj = data;
				looeThread.mHandler.sendMessage(msg);
			}
			Log.log(MessageQueue.class.getName(), "--MessageQueue--"+"id=="+"--"+id+"---roomid="+roomId+"---++=-"+IMManager.instance().getRoomId()+"userId:"+UserCacheImp.instance().getUserId());
			Log.log(MessageQueue.class.getName(), "--MessageQueue----"+(sendMap!=null?sendMap.size():0)+"roomId:"+roomId+"---++=-"+IMManager.instance().getRoomId());
			SendMessage smg = sendMap.get(packId);
			if(smg!=null){
				sendMap.remove(packId);
			}
		}
	}

	public MessageTimer getTimer(){
		return timer;
	}
	/**
	 * run binds a MessageDispatch to this thread's Looper. Every message sent through mHandler is
	 * handled in order here.
	 */
	class LoopThread extends Thread {
		public Handler mHandler;

		@Override
		public void run() {
			Looper.prepare();
			mHandler = new MessageDispatch();
			Looper.loop();
		}
	}


}
