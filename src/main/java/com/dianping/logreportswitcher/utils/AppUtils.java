/*
 * Reads app metadata through PackageManager, builds the headers sent with config requests, and
 * checks whether the current process is the app's main process. A missing package or absent
 * metadata yields a default rather than an exception.
 */
package com.dianping.logreportswitcher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dianping.logreportswitcher.IInitParameter;
import com.dianping.logreportswitcher.XLog;

import java.util.HashMap;
import java.util.List;

public class AppUtils {

	private static final String UNION_ID_KEY = "unionId";
	private static final String VERSION_NAME_KEY = "versionName";

	public static String getVersionName(Context context){
		String result = "";
		try {
			// A null context, or any lookup failure such as an unknown package, leaves the result
			// as an empty string.
			result = context == null ? "" : context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		}  catch (Exception e) {
		}
		return result;
	}

    public static HashMap<String, String> buildRequestHeaders(Context context, IInitParameter request) {
    	HashMap<String, String> headerMap = new HashMap<String, String>();
    	if(request != null){
			// A null or empty union id is sent as the literal text "null"; a null request leaves
			// this header out.
			headerMap.put(UNION_ID_KEY, TextUtils.isEmpty(request.getUnionId()) ? "null" : request.getUnionId());
    	}
    	try {
			// This header carries the APP_NAME meta-data value from getAppName, which is an empty
			// string when that value is absent.
			headerMap.put(VERSION_NAME_KEY, getAppName(context));
    	} catch (Exception e) {
			XLog.logException("APPUtils", e);
    	}
        return headerMap;
    }

	public static String getAppName(Context context) {
		String appName = "";
		try {
			// When the application has no meta-data bundle, the resulting NullPointerException is
			// caught and the name stays empty.
			appName = context == null ? "" : context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("APP_NAME");
			if (appName == null) {
				appName = "";
			}
		} catch (Exception e) {}
		return appName;
	}

    public static boolean isMainProcess(Context context) {
		if(context != null) {
			ActivityManager am = ((ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
			if(am != null) {
				String mainProcessName = null;
				List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
				if(processInfoList != null) {
					int pid = android.os.Process.myPid();
					for(ActivityManager.RunningAppProcessInfo info : processInfoList) {
						try {
							if(info.pid == pid) {
								mainProcessName = info.processName;
								break;
							}
						} catch (Exception e) {
							XLog.logException("APPUtils", e);
						}
					}
					// If no running process has this pid, mainProcessName stays null and the
					// result is false, unless the package name is empty.
					return TextUtils.isEmpty(context.getPackageName()) || context.getPackageName().equals(mainProcessName);
				}
			}
		}
		// Reached when the context, the ActivityManager or the process list is null, so an unknown
		// state counts as the main process.
		return true;
	}

}
