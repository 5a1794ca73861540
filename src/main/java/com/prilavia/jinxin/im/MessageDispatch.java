/*
 * Runs on the MessageQueue loop thread and handles two kinds of message. what 1 carries an
 * outgoing GenericRequest, which is handed to IMManager's sendPack. what 2 carries the raw bytes
 * of a received packet, and its arg1 holds a command id that picks the response class that parses
 * them. Parsed responses go out on the default EventBus. Any other what value is ignored.
 */
package com.prilavia.jinxin.im;

import android.os.Handler;
import android.os.Message;

import com.prilavia.jinxin.im.bean.request.GenericRequest;
import com.prilavia.jinxin.im.bean.response.AddRoomUserInfResponse;
import com.prilavia.jinxin.im.bean.response.DelRoomUserInfResponse;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.response.GenericResponse;
import com.prilavia.jinxin.im.bean.response.HistroyLectureGetResponse;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.LectureSendResponse;
import com.prilavia.jinxin.im.bean.response.LiveLectureInfResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkObjResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkTextInfoResponse;
import com.prilavia.jinxin.im.bean.response.RoomUserInfoChgInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatSendResponse;
import com.prilavia.jinxin.im.bean.response.TransDataInfResponse;
import com.prilavia.jinxin.im.bean.response.UserListResponse;
import com.prilavia.jinxin.logger.Log;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class MessageDispatch extends Handler{
	private static final String TAG = "MessageDispatch";
	@Override
	public void handleMessage(Message msg) {
		// addReq queues these, so every send runs one at a time on this looper thread, in the
		// order they were added.
		if(msg.what==1){
			IMManager.instance().sendPack((GenericRequest)msg.obj);
			Log.log(TAG, "---MessageDispatch--"+(GenericRequest)msg.obj);
		}
		if(msg.what==2){
			GenericResponse responseObj = null;
			byte[] data = (byte[])msg.obj;
			// arg1 is the short read from the packet's first two bytes in MessageQueue.addReS. The
			// chosen class is given the whole array, including that id and the header.
			switch (msg.arg1) {
			case 1001:
				responseObj = new EnterRoomResponse(data);
				break;
			case 1003:
				responseObj = new AddRoomUserInfResponse(data);
				break;
			case 1004:
				responseObj = new DelRoomUserInfResponse(data);
				break;
			// Ids 1008 and 1010 are recognised but give no response object, so nothing is logged
			// or posted for them.
			case 1008:
			case 1010:
				break;
			case 1012:
				responseObj = new UserListResponse(data);
				break;
			case 1013:
				responseObj = new RoomUserInfoChgInfResponse(data);
				break;
			case 1018:
				responseObj = new RecentTalkTextInfoResponse(data);
				break;
			case 1020:
				responseObj = new LectureSendResponse(data);
				break;
			case 1021:
				responseObj = new LiveLectureInfResponse(data);
				break;
			case 1023:
				responseObj = new HistroyLectureGetResponse(data);
				break;
			case 1025:
				responseObj = new TextChatSendResponse(data);
				break;
			case 1026:
				responseObj = new TextChatInfResponse(data);
				break;
			case 1028:
				responseObj = new HistroyTextChatGetResponse(data);
				break;
			case 1048:
				responseObj = new RecentTalkObjResponse(data);
				break;
			case 1041:
				responseObj = new TransDataInfResponse(data);
				break;
			// An unknown id is logged with its raw bytes and then dropped, since responseObj stays
			// null.
			default:
				Log.e(TAG, "---MessageDispatch--"+msg+"\tdata="+Arrays.toString(data));
				break;
			}
			// EventBus delivers by event type, so subscribers get each response by its concrete
			// class.
			if(responseObj!=null){
				Log.d(TAG, "---MessageDispatch--"+msg+"\tdata="+responseObj);
				EventBus.getDefault().post(responseObj);
			}
		}
	}
}
