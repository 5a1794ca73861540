package com.prilavia.jinxin.msg;

/**
 * Action strings sent to AppService under the "action" extra.
 */
public class MSG {
	
	/**
	 * action of bound callback  
	 */
	public static final String ACTION_SERVICE_INITIALIZE = "com.prilavia.jinxin.service_initialize";
	
	/**
	 * action of aliving service
	 */
	public static final String ACTION_SERVICE_RESTART = "com.prilavia.jinxin.action.msg_restart";
	
}
