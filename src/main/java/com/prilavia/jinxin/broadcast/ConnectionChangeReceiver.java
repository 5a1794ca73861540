/*
 * Reads the current Wi-Fi and mobile network states each time the broadcast arrives, maps them to
 * an integer state on a NetChangedEvent and posts that event on the default EventBus for
 * subscribers. Mobile connected without Wi-Fi gives 2, neither connected gives 0, and Wi-Fi
 * connected gives 2; any other combination leaves the state unset.
 */
package com.prilavia.jinxin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.logger.Log;

import de.greenrobot.event.EventBus;

/**
 * 网络连接状态监听
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.log(ConnectionChangeReceiver.class.getName(), "========广播========");
		State wifi = null;
		State mobile = null;
		// Either network type may be missing on a device, so its state stays null, and a null
		// state skips the first two branches below.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo wNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wNetworkInfo != null) {
				wifi = wNetworkInfo.getState();
			}
			NetworkInfo mNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mNetworkInfo != null) {
				mobile = mNetworkInfo.getState();
			}
		}


		NetChangedEvent event = new NetChangedEvent();
		if (wifi != null && mobile != null
				&& State.CONNECTED != wifi
				&& State.CONNECTED == mobile) {
			event.setState(2);
		} else if (wifi != null && mobile != null
				&& State.CONNECTED != wifi
				&& State.CONNECTED != mobile) {
			event.setState(0);
		} else if (wifi != null && State.CONNECTED == wifi) {
			event.setState(2);
		}

		// The event is posted even when no branch matched, without an explicitly set state.
		EventBus.getDefault().post(event);
	}
}
