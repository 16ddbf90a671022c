/*
 * Static helpers that query Android's ConnectivityManager and TelephonyManager for connection
 * state, network type, generation label and SIM operator, and also resolve host names, run a shell
 * ping and read the device id. Most failures are absorbed: methods log or print the error and
 * return a neutral value such as null, 0, an empty string or an unknown label.
 * getActiveNetworkInfo2 is the null-tolerant lookup that isNetworkAvailable and getNetworkTypeName
 * build on.
 */
package com.meituan.banma.base.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.permission.PermissionInspector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtil {
    public static final String TAG = "NetUtil";

    /**
     * True as soon as there is an active network record, without checking whether that network is
     * actually connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        return info != null;
    }

    /**
     * Returns null for a null context or a missing service instead of throwing; the application
     * context is used for the service lookup.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    // 0: no network, 1: wifi, 2: mobile, 3: mobile via cmnet
    @SuppressLint({"DefaultLocale"})
    public static int getNetworkType(Context context) {
        // Unlike getActiveNetworkInfo2, this reads the service straight from the given context, so
        // the context must be non-null.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        int state = 0;
        int info_type = info.getType();
        // Type 0 is mobile, while 1 and 9 are the ConnectivityManager wifi and ethernet types,
        // both reported as 1; any other type leaves state at 0, the same value as no network.
        if (info_type == 0) {
            // The extra info is matched case-insensitively, so "CMNET" gives 3, while a null or
            // different access point name gives 2.
            state = (info.getExtraInfo() == null || !info.getExtraInfo().toLowerCase().equals("cmnet")) ? 2 : 3;
        } else if (info_type == 1 || info_type == 9) {
            state = 1;
        }
        return state;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            if (manager == null) {
                return false;
            }
            // Checks every known network, not just the active one, and stops at the first one in
            // the CONNECTED state.
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null && networkInfos.length > 0) {
                int length = networkInfos.length;
                int i = 0;
                while (i < length) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                    i++;
                }
            }
            return connected;
        } catch (Throwable th) {
            LogUtils.errorObject(TAG, "Exception:" + Log.getStackTraceString(th));
        }
        // assume connected when the state can't be read
        return true;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo net_info = getActiveNetworkInfo2(context);
        if (net_info == null || !net_info.isAvailable()) {
            return "无网络";
        }
        int type = net_info.getType();
        int subtype = net_info.getSubtype();
        // Only type 1 is reported as wifi; every other type, ethernet included, is classified by
        // its subtype.
        if (type == 1) {
            return "wifi";
        }
        // Subtypes are TelephonyManager network-type codes; 0 and any code above 15 fall back to
        // the unknown label.
        switch (subtype) {
            case 0:
                return "未知";
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
                return "3G";
            case 13:
            case 15:
                return "4G";
            default:
                return "未知";
        }
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
        if (telephonyManager == null) {
            return "未知";
        }
        // getSimOperator gives the SIM's MCC plus MNC digits; five codes map to fixed carrier
        // labels, and a null or unmatched value gives the unknown label.
        String strOperator = telephonyManager.getSimOperator();
        if (strOperator != null) {
            if (strOperator.equals("46000") || strOperator.equals("46002") || strOperator.equals("46007")) {
                return "中国移动";
            } else if (strOperator.equals("46001")) {
                return "中国联通";
            } else {
                if (strOperator.equals("46003")) {
                    return "中国电信";
                }
            }
        }
        return "未知";
    }

    public static String getHostAddress(String url) {
        InetAddress address = null;
        try {
            // Blocks for a DNS lookup of the URL's host; an unresolvable host or a denied lookup
            // is logged and yields an empty string.
            address = InetAddress.getByName(Uri.parse(url).getHost());
        } catch (UnknownHostException e) {
            LogUtils.errorObject(TAG, e.toString());
        } catch (SecurityException e2) {
            LogUtils.errorObject(TAG, e2.toString());
        }
        if (address == null) {
            return "";
        }
        return address.getHostAddress().toString();
    }

    public static String intToIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    public static String ping(String host, int num) {
        String result = "";
        String str = "ping -c %d %s";
        Object[] formatArgs = new Object[2];
        formatArgs[0] = Integer.valueOf(num);
        formatArgs[1] = host;
        Process p = null;
        try {
            // Runs, for example, "ping -c 3 h" for host h and count 3, waits for the process to
            // exit, then reads only its standard output; any IO or interrupt failure leaves the
            // empty result.
            p = Runtime.getRuntime().exec(String.format(str, formatArgs));
            p.waitFor();
            InputStream is = p.getInputStream();
            BufferedReader bis = new BufferedReader(new InputStreamReader(is));
            StringBuffer buff = new StringBuffer();
            char[] buffer = new char[4096];
            while (true) {
                int read = bis.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (read <= 0) {
                    break;
                }
                buff.append(buffer, 0, read);
            }
            result = buff.toString();
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted or the lookup throws; otherwise
     * whatever getDeviceId gives, which may be null.
     */
    @SuppressLint({"HardwareIds"})
    public static String getDeviceId2(Context context) {
        String device_id = "";
        try {
            if (PermissionInspector.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                device_id = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            }
        } catch (Exception e) {
            LogUtils.errorObject(TAG, "getDeviceIdEx: " + e.getMessage());
        }
        return device_id;
    }
}
