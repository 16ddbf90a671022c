/*
 * Reports the device's network state: whether any network is available, a carrier proxy to use on
 * some mobile APNs, a text description, and a coarse class of none, wifi, 2G, 3G or 4G. The
 * ConnectivityManager and TelephonyManager are fetched lazily from the context and cached. If
 * fetching fails, the failure is logged and null is returned, which callers turn into no proxy,
 * unknown or NETWORK_NONE. Most methods catch exceptions and fall back to those defaults instead
 * of throwing.
 */
package com.dianping.dataservice.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dianping.util.Log;

import java.net.InetSocketAddress;

/**
 * a centralized helper that provide network related information
 */

public class NetworkInfoHelper {
    /**
     * The NETWORK_ constants are the values returned by getNetworkClass.
     */
    public static final int NETWORK_NONE = 0;

    public static final int NETWORK_WIFI = 1;

    public static final int NETWORK_2G = 2;

    public static final int NETWORK_3G = 3;

    public static final int NETWORK_4G = 4;

    private Context context;

    private ConnectivityManager connectivityManager;

    private TelephonyManager telephonyManager;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Obtain if the network is available.
     * 
     * @return true if the network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, no active network or an exception such as a missing permission all give
        // false.
        if (context != null) {
            try {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    return netInfo.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected ConnectivityManager getConnectivityManager() {
        // A null result is not cached, so the lookup is tried again on the next call.
        if (this.connectivityManager == null) {
            try {
                this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                Log.d("network", "cannot get connectivity manager, maybe the permission is missing in AndroidManifest.xml?", e);
            }
        }
        return this.connectivityManager;
    }

    protected TelephonyManager getTelephonyManager() {
        if (this.telephonyManager == null) {
            try {
                this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                Log.d("network", "cannot get telephony manager, maybe the permission is missing in AndroidManifest.xml?", e);
            }
        }
        return this.telephonyManager;
    }

    public InetSocketAddress getProxyAddress() {
        // Only some mobile APNs yield a proxy; every other path returns null.
        InetSocketAddress proxy = null;
        try {
            ConnectivityManager connectivityManager = getConnectivityManager();
            if (connectivityManager == null)
                return null;

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return null;
            }

            // wifi
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return null;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The extra info holds the APN name, matched case-insensitively by substring.
                // Net-style names return no proxy, and wap-style names return a fixed gateway on
                // port 80.
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo == null)
                    return null;

                String type = extraInfo.toLowerCase();
                if (type.contains("cmnet")) {
                    return null;
                }
                if (type.contains("cmwap")) {
                    return new InetSocketAddress("10.0.0.172", 80);
                }

                if (type.contains("3gnet")) {
                    return null;
                }
                if (type.contains("3gwap")) {
                    return new InetSocketAddress("10.0.0.172", 80);
                }
                if (type.contains("uninet")) {
                    return null;
                }
                if (type.contains("uniwap")) {
                    return new InetSocketAddress("10.0.0.172", 80);
                }

                if (type.contains("ctnet")) {
                    return null;
                }
                if (type.contains("ctwap")) {
                    return new InetSocketAddress("10.0.0.200", 80);
                }

                if (type.contains("#777")) {
                    // read the proxy of the preferred APN
                    Cursor cursor = this.context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), new String[] {
                            "proxy", "port"
                    }, null, null, null);
                    try {
                    // The proxy and port of the preferred APN are read from the first row of the
                    // telephony carriers provider.
                    if (cursor.moveToFirst()) {
                        String host = cursor.getString(0);
                        // A host shorter than four characters is treated as no proxy, and the
                        // method returns null after the cursor is closed.
                        if (host.length() > 3) {
                            int port = 0;
                            try {
                                // A missing, unparsable or non-positive port falls back to 80; an
                                // empty port string throws NumberFormatException, leaves 0, and
                                // becomes 80.
                                port = Integer.parseInt(cursor.getString(1));
                            } catch (NumberFormatException e) {

                            }
                            if (port <= 0)
                                port = 80;
                            return new InetSocketAddress(host, port);
                        }
                    }
                    } finally {
                        // finally runs on the early return as well, so the cursor is closed on
                        // every path.
                        if (cursor != null)
                            cursor.close();
                    }
                    return null;
                }
            }
        } catch (Exception e) {

        }

        // Reached for a mobile APN matching no pattern, a connection that is neither wifi nor
        // mobile, or a caught exception; proxy is still null.
        return proxy;
    }

    public String getNetworkDescription() {
        try {
            ConnectivityManager connectivityManager = getConnectivityManager();
            if (connectivityManager == null)
                return "unknown";

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null)
                return "unknown";

            // Mobile gives its subtype name and APN info in parentheses, wifi gives a fixed word,
            // and any other type gives the platform's type name.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile(" + networkInfo.getSubtypeName() + "," + networkInfo.getExtraInfo() + ")";
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                default:
                    return networkInfo.getTypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "unknown";
    }

    /**
     * Returns the telephony network type code, or "wifi" / "unknown".
     */
    public String getNetworkTypeCode() {
        // getNetworkClass may be called twice here, and each call queries the active network
        // again.
        if (getNetworkClass() == NETWORK_NONE)
            return "unknown";
        if (getNetworkClass() == NETWORK_WIFI)
            return "wifi";

        TelephonyManager telephonyManager = getTelephonyManager();
        try {
            // The numeric telephony network type is returned as a string; if the telephony manager
            // could not be obtained, the exception is caught and unknown is returned.
            return String.valueOf(telephonyManager.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "unknown";
    }

    public int getNetworkClass() {
        // Stays NETWORK_NONE for a connection type other than wifi or mobile, and for mobile
        // subtypes not listed below.
        int result = NETWORK_NONE;
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager != null) {
            try {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            result = NETWORK_WIFI;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // If the telephony manager could not be obtained, the exception is
                            // caught and the result stays NETWORK_NONE.
                            switch (getTelephonyManager().getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    result = NETWORK_3G;
                                    break;
                                case 13: // TelephonyManager.NETWORK_TYPE_LTE;
                                    result = NETWORK_4G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                    result = NETWORK_2G;
                                    break;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
