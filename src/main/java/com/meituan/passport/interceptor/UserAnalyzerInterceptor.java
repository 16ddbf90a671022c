/*
 * Attaches device and user data to each outgoing request URL as a retrofit2 Interceptor. The
 * constructor reads IMEI, IMSI, network type, cell ID, location area code and MAC address once,
 * each only if its permission is granted. On every request appendDeviceParams adds these stored
 * values, plus the login identity and location read fresh from PassportPlugins hooks. A parameter
 * is never added when the URL already holds a non-empty value for it.
 */
package com.meituan.passport.interceptor;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.passport.plugins.PassportPlugins;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class UserAnalyzerInterceptor implements Interceptor {
    /**
     * -1 means unknown here and for locationAreaCode, and appendDeviceParams then leaves out the
     * matching parameter.
     */
    private int cellId = -1;
    private int locationAreaCode = -1;
    private String imei = "";
    private String networkType = "";
    private String imsi = "";
    private String macAddress = "";

    /**
     * Indexed by the TelephonyManager network type constant, 0 to 18; for example 13 gives "LTE".
     */
    private String[] networkTypeNames = new String[]{"unknown", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDen", "EVDO_B", "LTE", "eHRPD", "HSPA+", "GSM", "TD_SCDMA", "IWLAN"};


    /**
     * A null context leaves every field at its default, so only COMM_MODE (empty), identity and
     * location can be added.
     */
    public UserAnalyzerInterceptor(Context context) {
        if (null == context) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 1. IMEI, network type and IMSI
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
            try {
                // If one call throws, the values after it keep their empty defaults; getDeviceId
                // or getSubscriberId may return null, which the TextUtils.isEmpty checks treat as
                // empty.
                imei = telephonyManager.getDeviceId();
                networkType = networkTypeName(telephonyManager.getNetworkType());
                imsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
                //ignore
            }
        }

        //2. Cell ID and location area code
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
            try {
                // Cell location types other than GSM and CDMA leave both values at -1.
                CellLocation location = telephonyManager.getCellLocation();
                if (location instanceof GsmCellLocation) {
                    cellId = ((GsmCellLocation) location).getCid();
                    locationAreaCode = ((GsmCellLocation) location).getLac();
                } else if (location instanceof CdmaCellLocation) {
                    cellId = ((CdmaCellLocation) location).getBaseStationId();
                    locationAreaCode = ((CdmaCellLocation) location).getNetworkId();
                }
            } catch (Exception e) {
                //ignore
            }
        }

        //3. MAC Address
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == 0){
            macAddress = getMacAddress(context);
        }

    }

    private String networkTypeName(int networdType){
        // Constants outside the table, such as newer network types, fall back to
        // NETWORK_TYPE_UNKNOWN, index 0, "unknown".
        if (networdType < 0 || networdType > 18) {
            networdType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return networkTypeNames[networdType];

    }

    /***
     * 获取mac地址
     */
    private static String getMacAddress(Context ctx) {
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi != null ? wifi.getConnectionInfo() : null;
            macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : "";
            if (macAddress != null)
                macAddress = macAddress.replaceAll(":", "-").toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    private String appendDeviceParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if((!TextUtils.isEmpty(macAddress))&&(TextUtils.isEmpty(uri.getQueryParameter("MAC_ADDRESS")))){
            builder.appendQueryParameter("MAC_ADDRESS",macAddress);
        }
        if((!TextUtils.isEmpty(imsi))&&(TextUtils.isEmpty(uri.getQueryParameter("IMSI_CODE")))){
            builder.appendQueryParameter("IMSI_CODE",imsi);
        }
        if ((!TextUtils.isEmpty(imei))&&(TextUtils.isEmpty(uri.getQueryParameter("IMEI_CODE")))) {
            builder.appendQueryParameter("IMEI_CODE", imei);
        }
        if((cellId != -1)&&(TextUtils.isEmpty(uri.getQueryParameter("STATION_ID")))){
            builder.appendQueryParameter("STATION_ID",Integer.toString(cellId));
        }
        if((locationAreaCode != -1)&&(TextUtils.isEmpty(uri.getQueryParameter("COMMUNITY_CODE")))){
            builder.appendQueryParameter("COMMUNITY_CODE",Integer.toString(locationAreaCode));
        }
        // Unlike the other device values, COMM_MODE is added even when networkType is empty.
        if((TextUtils.isEmpty(uri.getQueryParameter("COMM_MODE")))){
            builder.appendQueryParameter("COMM_MODE",networkType);
        }
        // Identity and location are taken from the plugin hooks on each request, whereas the
        // device values above are fixed at construction.
        String userIdentity = PassportPlugins.getInstance().getLoginIdentityHook().getLoginIdentity();
        if((!TextUtils.isEmpty(userIdentity)) && (TextUtils.isEmpty(uri.getQueryParameter("LOGIN_IDEN_STRING")))){
            builder.appendQueryParameter("LOGIN_IDEN_STRING", userIdentity);
        }

        Location location = PassportPlugins.getInstance().getLocationHook().getLocation();
        // With no location neither coordinate is added; each is skipped alone if the URL already
        // has it.
        if (null != location) {
            if (TextUtils.isEmpty(uri.getQueryParameter("LATITUDE"))) {
                builder.appendQueryParameter("LATITUDE", String.valueOf(location.getLatitude()));
            }
            if (TextUtils.isEmpty(uri.getQueryParameter("LONGITUDE"))) {
                builder.appendQueryParameter("LONGITUDE", String.valueOf(location.getLongitude()));
            }
        }
        return builder.toString();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = HttpUrl.parse(request.url());
        String url = appendDeviceParams(httpUrl.uri().toASCIIString());
        Request newRequest = request.newBuilder().url(url).build();
        return chain.proceed(newRequest);
    }
}
