package com.dianping.codelog.Utils;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;

/**
 * Writes internal messages to logcat, only when AppUtils allows it for the app context.
 * 
 */
public class LogLog {
	/**
	 * The loggable check runs on every call rather than once. Messages are dropped whenever it
	 * returns false.
	 */
	public static void logInfo(String tag, String msg) {
		if (AppUtils.isLoggable(NovaCodeLog.getAppContext())) {
			Log.i(tag, msg);
		}
	}

	public static void logInfo(String tag, String msg, Throwable tr) {
		if (AppUtils.isLoggable(NovaCodeLog.getAppContext())) {
			Log.i(tag, msg, tr);
		}
	}

	public static void logError(String tag, String msg) {
		if (AppUtils.isLoggable(NovaCodeLog.getAppContext())) {
			Log.e(tag, msg);
		}
	}
}
