/*
 * Holds process-wide static state about the app build, device, screen and network, filled by init
 * and read elsewhere through public fields and small helpers. init has to run first: until it
 * does, density is 0, so dpToPx returns 0, and the version fields are unset. Screen metrics are
 * cached behind displayInfoCached, and refreshDisplayMetrics clears that flag to force a reread.
 * Network fields change only when refreshNetworkInfo is called again. Empty ids passed to the id
 * setters collapse to "0".
 */
package com.meituan.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class BaseConfig {
    public static final long ONE_DAY_MILLIS = 86400000L;
    public static final long ONE_HOUR_MILLIS = 3600000L;
    public static final long ONE_MINUTE_MILLIS = 60000L;
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final boolean USE_TEST_SERVER = false;
    public static final boolean SHOW_DEBUG_INFO = true;
    public static final boolean ENABLE_PUSH = false;
    public static final String SMS_MODE_KEY = "sms_mode";
    public static final String DEFAULT_ID = "0";
    public static final String MANUFACTURER_SAMSUNG = "samsung";
    public static final int DEFAULT_LEVEL = 2;
    public static final String UNDEFINED = "undefined";
    public static String appChannel;
    public static String buildTag;
    public static String deviceId = "000000000000000";
    public static String deviceModel;
    public static String deviceName = "";
    public static float density;
    public static int densityDpi;
    public static int screenHeight;
    public static int screenWidth;
    public static String osVersion;
    /**
     * setPrimaryId keeps this non-empty by storing "0" for null or empty input, and secondaryId
     * follows the same rule.
     */
    public static String primaryId = "0";
    public static String networkType;
    public static String networkSubtype;
    public static String operatorName;
    public static String secondaryId = "0";
    public static String sessionId = "";
    public static String simSerialNumber;
    public static String subscriberId;
    public static String macAddress;
    public static String userAgent = "";
    public static String userGroup = "group";
    public static String userKey = "";
    public static String uuid;
    public static int versionCode;
    public static String versionName;
    public static boolean supportsNewApi = true;
    /**
     * Becomes true once screen metrics have been read; while it is true, initScreenMetrics returns
     * without rereading them.
     */
    private static boolean displayInfoCached = false;

    private static String cpuArch = "arm";

    /**
     * Truncates toward zero: 3 dp at density 1.5 gives 4.5, which is returned as 4.
     */
    public static int dpToPx(int dipValue) {
        return (int) (dipValue * density);
    }

    /**
     * Joins name and code, so "2.1" and 45 give "2.1-b45". Before init, or if the package lookup
     * failed, it gives "null-b0".
     */
    public static String getFullVersion() {
        return versionName + "-b" + versionCode;
    }

    /**
     * With no active network, both type fields become empty strings. The operator name is read
     * whatever the connectivity.
     */
    public static void refreshNetworkInfo(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkType = (networkInfo == null) ? "" : networkInfo.getTypeName();
        networkSubtype = (networkInfo == null) ? "" : networkInfo.getSubtypeName();
        operatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static void init(Context context, String deviceId, String appChannel) {
        devPreferences = context.getSharedPreferences(DEV_MODE_PREF_NAME, Context.MODE_PRIVATE);
        try {
            // If the package is not found, the exception is swallowed and versionName and
            // versionCode keep their previous values.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        initScreenMetrics(context);
        refreshNetworkInfo(context);
        BaseConfig.deviceId = deviceId;
        initSimInfo(context);
        macAddress = getMacAddress2(context);
        BaseConfig.appChannel = appChannel;
        osVersion = Build.VERSION.RELEASE;
        supportsNewApi = Build.VERSION.SDK_INT >= 9;
    }

    /**
     * Passing false keeps any cached metrics, so once they are read the call changes nothing.
     */
    public static void refreshDisplayMetrics(Context context, boolean isScreenChanged) {
        if (isScreenChanged) {
            displayInfoCached = false;
        }
        initScreenMetrics(context);
    }

    /**
     * Receivers must read these back under the same keys and types: a long for orderId and ints
     * for status and scene.
     */
    public static void putOrderExtras(Intent intent, long orderId, int status, int scene) {
        intent.putExtra("orderId", orderId);
        intent.putExtra("status", status);
        intent.putExtra("scene", scene);
    }

    public static void setPrimaryId(String id) {
        if (TextUtils.isEmpty(id)) {
            primaryId = "0";
        } else {
            primaryId = id;
        }
    }

    /**
     * Reads the "status" preferences file, not devmode, and returns 0 when SMS_MODE_KEY was never
     * stored.
     */
    public static int getSmsMode(Context ctx) {
        return ctx.getSharedPreferences("status", Context.MODE_PRIVATE).getInt(BaseConfig.SMS_MODE_KEY, 0);
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSecondaryId(String id) {
        if (TextUtils.isEmpty(id)) {
            secondaryId = "0";
        } else {
            secondaryId = id;
        }
    }

    /**
     * The subtype is preferred only for mobile networks. MOBILE with subtype "LTE" gives "LTE",
     * MOBILE with an empty subtype gives "MOBILE", and WIFI gives "WIFI".
     */
    public static String getNetworkName() {
        return "MOBILE".equals(networkType) ? (TextUtils.isEmpty(networkSubtype) ? networkType : networkSubtype) : networkType;
    }

    public static void initScreenMetrics(Context context) {
        if (!displayInfoCached) {
            // Without resources nothing is read and the flag stays false, so the next call tries
            // again.
            if (context.getResources() != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                density = dm.density;
                densityDpi = dm.densityDpi;
                displayInfoCached = true;
            }
        }
    }

    public static void setUserKey(String key) {
        BaseConfig.userKey = key;
    }

    private static void initSimInfo(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE both SIM fields keep their earlier values, which are null
        // before any successful read.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            simSerialNumber = telManager.getSimSerialNumber();
            subscriberId = telManager.getSubscriberId();
        }
    }

    public static void setAppChannel(String appChannel) {
        BaseConfig.appChannel = appChannel;
    }

    /**
     * Strips colons and upper-cases, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". It returns
     * null when the system reports no address, and "" when the lookup throws first.
     */
    private static String getMacAddress2(Context context) {
        String address = "";
        try {
            WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            address = info.getMacAddress();
            if (address != null) {
                address = address.replaceAll(":", "").toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    public static final String DEV_MODE_PREF_NAME = "devmode";
    /**
     * Assigned only in init, so it is null until init runs.
     */
    private static SharedPreferences devPreferences;
    public static boolean enabledFlag = false;

}
