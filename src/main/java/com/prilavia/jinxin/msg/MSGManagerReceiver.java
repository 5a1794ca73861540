/*
 * Forwards the push manager broadcast to AppService. The broadcast's action goes into the "action"
 * extra and its extras into "bundle", and the application context starts the service.
 */
package com.prilavia.jinxin.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavia.jinxin.service.AppService;

public class MSGManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        if("com.igexin.sdk.action.pushmanager".equals(action)) {
            Intent serviceIntent = new Intent(context.getApplicationContext(), AppService.class);
            serviceIntent.putExtra("action", "com.igexin.sdk.action.pushmanager");
            serviceIntent.putExtra("bundle", intent.getExtras());
            context.getApplicationContext().startService(serviceIntent);
        }
    }
}
