/*
 * Measures network conditions for metrics: it classifies the active connection as Wi-Fi, none, 2G,
 * 3G or 4G, estimates header sizes, snapshots the app's traffic counters and gzips strings.
 * getNetworkClassName gets a raw code from currentNetworkClass, which reads ConnectivityManager
 * and TelephonyManager. toNetworkClass folds that code into a class code, and getNetworkClassName
 * turns the class code into a label. getNetworkTypeName does its own lookup and returns the raw
 * mobile type as text. Exceptions from system services are caught and give unknown results.
 */
package com.meituan.metrics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class NetUtils {

    private static final String TAG = "MetricsNetUtils";
    /**
     * Class codes visible to callers: 0 means unknown and 1 means 2G.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2G = 1;
    /**
     * The raw codes for Wi-Fi (-101) and no connection (-1) lie outside the non-negative
     * TelephonyManager network types, which lets toNetworkClass tell them apart. The _ALT
     * constants hold the same values.
     */
    private static final int CODE_WIFI_ALT = -101;
    private static final int CODE_NONE_ALT = -1;
    private static final int CODE_UNKNOWN = 0;
    private static final int CODE_2G = 1;
    private static final int CODE_3G = 2;
    private static final int CODE_4G = 3;
    private static final int CODE_NONE = -1;
    private static final int CODE_WIFI = -101;
    private static final int CODE_4 = 4;

    /**
     * Passes the Wi-Fi and no-connection codes through unchanged and groups telephony types into
     * CODE_2G, CODE_3G or CODE_4G. Any other value maps to 0. For example, NETWORK_TYPE_HSPA gives
     * 2 and NETWORK_TYPE_LTE gives 3.
     */
    private static int toNetworkClass(int networkType) {
        int networkClass = NETWORK_CLASS_UNKNOWN;
        switch (networkType) {
        case CODE_WIFI:
            networkClass = CODE_WIFI;
            break;
        case CODE_NONE:
            networkClass = CODE_NONE;
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            networkClass =  CODE_2G; // 2G
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            networkClass =  CODE_3G; // 3G
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            networkClass =  CODE_4G; // 4G
            break;
        default:
            break;
        }
        return networkClass;
    }

    /**
     * Null and empty strings both count as zero characters.
     */
    public static int lengthOf (String s) {
        return TextUtils.isEmpty (s) ? 0 : s.length ();
    }

    /**
     * 计算 header 中的字节数
     */
    public static int headerSize (Map<String, List<String>> header) {
        int size = 0;
        if (header != null) {
            for (String key : header.keySet ()) {
                // Each header line is counted as the key, ": ", the value and "\r\n". Key "Host"
                // with values ["a.com", "b.com"] adds 4+4+5 twice, 26 in total. A key with no
                // values still adds 4 plus its length.
                int keySize = 4/* ": \r\n" */+ lengthOf (key);
                List<String> values = header.get (key);
                if (values == null || values.size () == 0) {
                    size += keySize;
                } else {
                    for (String v : values) {
                        size += (keySize + lengthOf (v));
                    }
                }
            }
        }
        return size;
    }

    /**
     * 当前流量快照
     */
    public static BasicTrafficUnit currentTrafficSnapshot () {
        // The counters are per uid and may be TrafficStats.UNSUPPORTED, which
        // BasicTrafficUnit.isValid detects.
        int uid = android.os.Process.myUid ();
        return new BasicTrafficUnit (TrafficStats.getUidTxBytes (uid), TrafficStats.getUidRxBytes (uid));
    }

    /**
     * 网络类型
     * 
     * @return 网络类型
     */
    public static String getNetworkClassName (Context ctx) {
        final Context context = ctx.getApplicationContext ();
        String type = "未知";
        // The label follows the class code, so an LTE connection gives 3 and then "4G". A
        // telephony type that toNetworkClass does not map falls back to the unknown label.
        switch (currentNetworkClass (context)) {
        case CODE_UNKNOWN:
            type = "未知";
            break;
        case CODE_NONE:
            type = "无";
            break;
        case NETWORK_CLASS_2G:
            type = "2G";
            break;
        case CODE_3G:
            type = "3G";
            break;
        case CODE_4G:
            type = "4G";
            break;
        case CODE_WIFI:
            type = "Wi-Fi";
        default:
            break;
        }
        return type;
    }

    /**
     * @return 网络类型
     */
    public static String getNetworkTypeName (Context ctx) {
        try {
            final Context context = ctx.getApplicationContext ();
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo ();
            // Without an active, connected and available network the result is "Unavailable".
            // Wi-Fi gives "WiFi", and mobile gives TelephonyManager's numeric type as text, such
            // as "13" for LTE.
            if (networkInfo == null || !networkInfo.isConnected () || !networkInfo.isAvailable ()) {
                return "Unavailable";
            }
            int networkType = networkInfo.getType ();
            if (networkType == (ConnectivityManager.TYPE_WIFI)) {
                return "WiFi";
            }
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService (Context.TELEPHONY_SERVICE);
                return tm.getNetworkType () + "";
            }
        } catch (Throwable e) {
        }
        // Reached for connection types other than Wi-Fi and mobile, and after any exception.
        return "Unknown";
    }

    /**
     * Returns null for null or empty input or after an IOException. Otherwise it returns the
     * string's UTF-8 bytes in gzip format.
     */
    public static byte[] gzipCompress (String strSrc) {
        byte[] returnData = null;
        if (!TextUtils.isEmpty (strSrc)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream ();
            GZIPOutputStream gzipOutputStream = null;
            try {
                gzipOutputStream = new GZIPOutputStream (outputStream);
                gzipOutputStream.write (strSrc.getBytes ("UTF-8"));
                gzipOutputStream.flush ();

                outputStream.close ();
                // Closing the gzip stream writes the remaining compressed data and the trailer, so
                // the byte array is read only after this close.
                gzipOutputStream.close ();
                returnData = outputStream.toByteArray ();
            } catch (IOException e) {
            } finally {
                // Repeats the closes so that streams opened before an exception are still
                // released.
                try {
                    if (outputStream != null) {
                        outputStream.close ();
                        outputStream = null;
                    }

                    if (gzipOutputStream != null) {
                        gzipOutputStream.close ();
                        gzipOutputStream = null;
                    }
                } catch (IOException e) {
                }
            }
        }
        return returnData;
    }

    /**
     * 网络类型
     * 
     * @return 网络类型
     */
    private static int currentNetworkClass (Context context) {
        // Produces the raw code for toNetworkClass. It is -101 for Wi-Fi, -1 when there is no
        // usable connection or no telephony service, and TelephonyManager's network type on
        // mobile. It stays 0 for other connection types or any exception.
        int networkType = CODE_UNKNOWN;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo () : null;
            if (networkInfo != null && networkInfo.isAvailable () && networkInfo.isConnected ()) {
                int type = networkInfo.getType ();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = CODE_WIFI_ALT;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService (Context.TELEPHONY_SERVICE);
                    networkType = tm != null ? tm.getNetworkType () : CODE_NONE_ALT;
                }
            } else {
                networkType = CODE_NONE_ALT;
            }
        } catch (Throwable e) {
        }
        return toNetworkClass (networkType);
    }
}
