/*
 * Starts AppService in reaction to system and app broadcasts. The restart action is forwarded with
 * the original extras under "bundle". Boot completion starts the service with no action extra.
 * Connectivity changes and user unlock pass their action in the "action" extra so the service can
 * tell the triggers apart.
 */
package com.prilavia.jinxin.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prilavia.jinxin.service.AppService;

public class MSGReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(MSG.ACTION_SERVICE_RESTART.equals(action)) {
            Intent serviceIntent = new Intent(context.getApplicationContext(), AppService.class);
            serviceIntent.putExtra("action", MSG.ACTION_SERVICE_RESTART);
            serviceIntent.putExtra("bundle", intent.getExtras());
            context.getApplicationContext().startService(serviceIntent);
        }
        // A separate chain from the restart check above; an intent carries one action, so at most
        // one branch here runs.
        if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent serviceIntent = new Intent(context.getApplicationContext(), AppService.class);
            context.startService(serviceIntent);
        } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        	Intent serviceIntent = new Intent(context.getApplicationContext(), AppService.class);
            serviceIntent.putExtra("action", ConnectivityManager.CONNECTIVITY_ACTION);
            context.startService(serviceIntent);
        } else if(Intent.ACTION_USER_PRESENT.equals(action)) {
            Intent serviceIntent = new Intent(context.getApplicationContext(), AppService.class);
            serviceIntent.putExtra("action", Intent.ACTION_USER_PRESENT);
            context.startService(serviceIntent);
        }
    }
}
