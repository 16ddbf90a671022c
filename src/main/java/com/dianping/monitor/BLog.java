/*
 * Sends a message to the Android log, only while BaseMonitorService.DEBUG is set, or hands it to
 * Logan.a with a fixed int per method.
 */
package com.dianping.monitor;

import android.util.Log;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.networklog.Logan;

public class BLog {
	private static final String TAG = "BaseMonitorService";
	
	public static void logDebug(String info) {
    	if (BaseMonitorService.DEBUG) {
    			Log.i(TAG, info);
    	}
    }
	
	public static void logErrorToFile(String info) {
		Logan.a(info, 5);
	}
	
	public static void logInfoToFile(String info) {
		Logan.a(info, 1);
	}
}
