/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.PushManager, which is not served by Maven
 * Central. Push is not rebuilt: there is no push service, so turning push on or off does nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is never read here, while the Getui SDK uses it to reach its push service.
     */
    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }
}
