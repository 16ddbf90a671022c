/*
 * A contract for a push implementation: lifecycle hooks forwarded from a hosting Service, plus the
 * intent action strings for start, reconnect, keep-alive and stop.
 */
package com.dianping.base.push.pushservice.dp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public interface PushService {
	
    void initService(Context context);

	void onCreateService(Service service);
	
	int onStartCommand(Service service,Intent intent, int flags, int startId);
	
	void onDestroyService(Service service);
	
	void stopService(Context context);
	
	String ACTION_START = "com.dianping.push.START";

	String ACTION_RECONNECT = "com.dianping.push.RECONNECT";
	
	String ACTION_KEEP_ALIVE = "com.dianping.push.KEEP_ALIVE";
	
	String ACTION_STOP = "com.dianping.push.STOP";
}
