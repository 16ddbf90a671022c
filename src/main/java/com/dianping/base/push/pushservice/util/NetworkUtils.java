/*
 * Classifies the device's active connection and looks up the hardware address of the Wi-Fi
 * gateway. getNetworkType maps the active network to one of the NETWORK_ constants and uses the
 * telephony radio type to grade mobile links. getWifiGatewayMac takes the gateway address from
 * DHCP info and searches the kernel ARP table for it. Both methods log and swallow exceptions,
 * returning NETWORK_NONE or null instead.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dianping.base.push.pushservice.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class NetworkUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * 获取当前的网络状态
     *
     * @return 0：没有网络 1：WIFI网络 2：2G网络 3:3G网络 4:4G网络
     */
    public static int getNetworkType(Context ctx) {
        // A null context, a missing connectivity service or no active network all yield
        // NETWORK_NONE.
        if (ctx == null) return NETWORK_NONE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return NETWORK_NONE;
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return NETWORK_NONE;
            }

            // 判断是不是连接的是不是wifi
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }

            // 如果不是wifi,则判断当前连接的是运营商的哪种网络2g、3g
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a telephony service the mobile link cannot be graded further, so it is
                // reported as 2G.
                if (telephonyManager == null)
                    return NETWORK_2G;

                // The hex cases are radio type codes written as literals, with the constant name
                // given in the trailing comment.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case 0x0b://TelephonyManager.NETWORK_TYPE_IDEN
                        return NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case 0x0c://TelephonyManager.NETWORK_TYPE_EVDO_B
                    case 0x0e://TelephonyManager.NETWORK_TYPE_EHRPD
                    case 0x0f://TelephonyManager.NETWORK_TYPE_HSPAP
                        return NETWORK_3G;
                    case 0x0d://TelephonyManager.NETWORK_TYPE_LTE
                        return NETWORK_4G;
                    // Unrecognised mobile types, including ones newer than LTE, fall back to
                    // NETWORK_2G, the lowest mobile class.
                    default:
                        return NETWORK_2G;
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
        // Reached for active connections that are neither Wi-Fi nor mobile, and after a caught
        // exception.
        return NETWORK_NONE;
    }

    /**
     * 获取当前已连接的WiFi热点的网关的Mac地址
     *
     * @param context Context
     * @return 当前已连接的WiFi热点的网关的Mac地址 || null
     */
    public static String getWifiGatewayMac(Context context) {
        if (context == null)
            return null;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        BufferedReader br = null;
        try {
            if (wifiManager.isWifiEnabled()) {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                if (dhcpInfo != null) {
                    int gateway = dhcpInfo.gateway;
                    // When the gateway field is zero, the DHCP server address becomes the address
                    // to match.
                    if (gateway == 0)
                        gateway = dhcpInfo.serverAddress;

                    // Each /proc/net/arp line is split on runs of spaces into columns. Column 0 is
                    // read as the IPv4 address and column 3 as the MAC.
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String strLine;
                    while ((strLine = br.readLine()) != null) {
                        String[] splitted = strLine.split(" +");
                        if (splitted.length >= 4) {
                            // Parse the dotted IPv4 address into the little-endian int used by DhcpInfo
                            int ip = 0;
                            int j = 0;
                            int nPositionInc = 0;
                            int len = splitted[0].length();
                            for (int i = 0; i < len; ++i) {
                                char ch = splitted[0].charAt(i);
                                if (ch == '.') {
                                    ip = (j << nPositionInc) | ip;
                                    nPositionInc += 8;
                                    j = 0;
                                } else {
                                    j = j * 10 + splitted[0].charAt(i) - '0';
                                }
                            }
                            // The last octet has no trailing dot, so it is merged after the loop
                            // ends.
                            ip = (j << nPositionInc) | ip;

                            // Column 3 is returned as it stands, so the first ARP entry whose
                            // address equals the gateway wins.
                            if (ip == gateway)
                                return splitted[3];
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.error(TAG, e.toString());
                }
            }
        }

        // Null also covers Wi-Fi being disabled, no DHCP info, no matching ARP entry and any
        // caught exception.
        return null;
    }

}
