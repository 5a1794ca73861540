/*
 * Reads each inbound frame's leading short as a command. A 1001 frame is parsed as the enter-room
 * reply and queued; result 0 stores the keys and marks the client online, and result 3 turns
 * reconnecting off and disconnects. Frames with any other command go to the next handler.
 */
package com.prilavia.jinxin.im.socket;

import com.prilavia.jinxin.im.IMHeartBeatManager;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.MessageQueue;
import com.prilavia.jinxin.im.bean.BaseStructData;
import com.prilavia.jinxin.im.bean.HexUtil;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;

import io.netty.channel.ChannelHandlerContext;

public class LoginServerHandler extends BaseServerHandler {
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		byte[] data = (byte[]) msg;
		if(data != null) {
			// The struct is ten bytes larger than the frame. reset rewinds it so that getShort
			// reads the frame's first two bytes.
			BaseStructData respdata = new BaseStructData(data.length+10);
			respdata.setBytes(data);
			respdata.reset();
			short cmd = respdata.getShort(); // CMD
			if( cmd == 1001 ) {
				try {
					EnterRoomResponse enterRoomResponse = new EnterRoomResponse(data);
					if(enterRoomResponse.result == 0){
						IMManager.instance().setSecretKey(HexUtil.hex2byte(enterRoomResponse.secretKey));
						IMManager.instance().setSessionKey(enterRoomResponse.sessionKey);
						IMManager.instance().setOnline(true);
						IMManager.instance().setEnableEnt(true);
						IMHeartBeatManager.instance().onLoginSuccess();
					}
					//cmd退出
					if(enterRoomResponse.result == 3) {
						IMManager.instance().setEnableEnt(false);
						IMManager.instance().setOnline(false);
						IMManager.instance().disconnect();
					}
					// The reply is queued whatever its result, and it is not forwarded down the
					// pipeline.
					MessageQueue.instance().addReS(data);
				} finally {
					ctx.fireChannelReadComplete();
				}
			} else {
				ctx.fireChannelRead(msg);
			}
		}
	}

}
