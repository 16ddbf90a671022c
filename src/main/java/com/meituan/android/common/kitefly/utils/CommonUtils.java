/*
 * Static helpers that collect app and device details: a network label, the app version, the SIM
 * operator code, the package name, the process name and a manifest token, plus deflate
 * compression. Each obtain* getter caches its first non-empty result in a static field and returns
 * that field on later calls. An empty or null result is not treated as cached, so failed lookups
 * are retried on every call. There is no locking, so concurrent first calls may each compute the
 * value and the last write wins. The process name is read by reflection on the hidden
 * android.app.ActivityThread class.
 */
package com.meituan.android.common.kitefly.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sankuai.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.Deflater;

public class CommonUtils {

    private static String APP_VERSION;
    private static String MCCMNC;
    private static String PACKAGE_NAME;
    static String TOKEN;
    public static String PROCESSNAME;

    /**
     * Keys are the codes returned by NetworkUtils.getNetworkType. The Chinese labels mean unknown
     * state (-2), no network (-1), Wi-Fi (0), wap (1), and 2G, 3G and 4G networks (2 to 4).
     */
    private static final SparseArray<String> types = new SparseArray<>();

    static {

        types.put(-2, "未知网络状态");
        types.put(-1, "没有网络");
        types.put(0, "WIFI网络");
        types.put(1, "wap");
        types.put(2, "2G网络");
        types.put(3, "3G网络");
        types.put(4, "4G网络");
    }


    public static String convertNetworkType(Context context) {
        String type;
        int networkState = NetworkUtils.getNetworkType(context);

        // SparseArray.get returns null for a code not in the table, for example 5, so callers can
        // receive null.
        type = types.get(networkState);

        return type;
    }

    /**
     * Compresses the whole input in one pass. The output is zlib-wrapped, because Deflater(level)
     * uses the default nowrap=false, and level must be 0 to 9 or -1 or the constructor throws.
     * Output is drained in 1024-byte chunks until finished() reports that the stream is complete.
     */
    public static byte[] deflateCompress(byte[] data, int level) {
        Deflater deflater = new Deflater(level);
        deflater.setInput(data);
        deflater.finish();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] tmp = new byte[1024];
        try {
            while (!deflater.finished()) {
                int i = deflater.deflate(tmp);
                baos.write(tmp, 0, i);
            }
            baos.flush();
            // end() frees the native zlib state and is reached only when the loop completes
            // without an exception.
            deflater.end();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(baos);
        }
        // ByteArrayOutputStream keeps its buffer after close(), so the bytes written so far can
        // still be read here.
        return baos.toByteArray();
    }

    private static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("PrivateApi")
    public static String getCurrentProcessName() {
        String currentProcessName = "";
        try {
            // If any reflective step fails, including a null current ActivityThread, which makes
            // the instance invoke throw, the throwable is caught and "" is returned.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThreadObject = currentActivityThread.invoke(null);
            Method getProcessName = activityThread.getDeclaredMethod("getProcessName");
            getProcessName.setAccessible(true);
            currentProcessName = (String) getProcessName.invoke(activityThreadObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    /**
     * 判断是否有WIFI连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(final Context context) {
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                Binder.flushPendingCommands();
                // Returns true only for an active network of Wi-Fi type that reports
                // isAvailable(). A null context, a missing service or any throwable gives false.
                if (networkInfo != null
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.isAvailable()) {
                    return true;
                }
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    public static String obtainAppVersion(Context context) {
        // APP_VERSION is cached only when it is non-empty. For example, a null versionName is
        // returned as null and is looked up again on the next call.
        if (TextUtils.isEmpty(APP_VERSION)) {
            APP_VERSION = obtainAppVersionInner(context);
        }
        return APP_VERSION;
    }

    private static String obtainAppVersionInner(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String obtainMccmnc(Context context) {
        if (TextUtils.isEmpty(MCCMNC)) {
            MCCMNC = obtainMccmncInner(context);
        }
        return MCCMNC;
    }

    /**
     * Returns the SIM operator code from TelephonyManager, or "" when there is no context, the
     * code is empty, or the lookup throws.
     */
    private static String obtainMccmncInner(Context context) {
        if (context == null) {
            return "";
        }
        String simOperator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(telephonyManager.getSimOperator())) {
                simOperator = telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
        }
        return simOperator;
    }

    public static String obtainPackageName(Context context) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = obtainPackageNameInner(context);
        }
        return PACKAGE_NAME;
    }

    private static String obtainPackageNameInner(Context context) {
        if (context == null) {
            return "";
        }
        String packageName = "";
        try {
            packageName = context.getApplicationContext().getPackageName();

        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * The context parameter is unused here. PROCESSNAME is public, so a value assigned elsewhere
     * is returned without any lookup.
     */
    public static String obtainProcessName(Context context) {
        if (TextUtils.isEmpty(PROCESSNAME)) {
            PROCESSNAME = getCurrentProcessName();
        }
        return PROCESSNAME;
    }

    public static String obtainToken(Context context) {
        if (TextUtils.isEmpty(TOKEN)) {
            TOKEN = obtainTokenInner(context);
        }
        return TOKEN;
    }

    private static String obtainTokenInner(Context context) {
        if (context == null) {
            return "";
        }
        String tokenName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the resulting
            // exception is caught, leaving "". A missing kitefly_token key makes getString return
            // null, and that null is returned.
            tokenName = applicationInfo.metaData.getString("kitefly_token");
            Logw.d("FLY_DEBUG", tokenName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tokenName;
    }

}
