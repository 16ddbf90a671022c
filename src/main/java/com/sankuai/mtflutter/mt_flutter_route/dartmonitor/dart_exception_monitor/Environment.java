/*
 * Gathers OS, device, app and configuration facts for dart exception reports and turns a subset of
 * them into a JSON object through toJson. Build fields are read once in the constructor. Values
 * that need a Context (app version, mccmnc, screen size, device id) are computed on first use and
 * cached, and they return "" without caching while the weakly held context is gone. The other
 * getters ask DartConfig on every call and fall back to "" or -1 when no config was given.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Environment {

    private static final String DEFAULT_DEVICE_ID = "DeviceIdDefault";

    /**
     * A weak reference keeps this object from holding the context alive, so every getter that
     * needs the context has to handle get() returning null.
     */
    private WeakReference<Context> contextWeakRef;
    private DartConfig dartConfig;

    public Environment(Context context, DartConfig config) {
        this.contextWeakRef = new WeakReference<>(context);
        this.dartConfig = config;

        this.os = "Android";
        this.osVersion = android.os.Build.VERSION.RELEASE;
        this.deviceProvider = android.os.Build.MANUFACTURER;
        this.deviceType = android.os.Build.MODEL;
    }

    private String appVersion;

    public String getAppVersion() {
        // Only a non-null result is cached, so calls made after the context is cleared keep
        // returning "" until a lookup succeeds.
        if (appVersion == null) {
            if (contextWeakRef == null) {
                return "";
            }
            Context context = contextWeakRef.get();
            if (context == null) {
                return "";
            }
            appVersion = AppUtils.getVersionName(context);
        }
        return appVersion;
    }

    private String mccmnc;

    public String getMccmnc() {
        if (mccmnc == null) {
            if (contextWeakRef == null) {
                return "";
            }
            Context context = contextWeakRef.get();
            if (context == null) {
                return "";
            }
            mccmnc = AppUtils.getMccmnc(context);
        }
        return mccmnc;
    }

    private String sc;

    public final String getSc() {
        // The check is isEmpty rather than null, so an empty value is recomputed; a 1080x2340
        // display gives "1080*2340".
        if (!TextUtils.isEmpty(sc)) {
            return sc;
        }
        if (contextWeakRef != null) {
            Context context = contextWeakRef.get();
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                sc = dm.widthPixels + "*" + dm.heightPixels;
                return sc;
            }
        }

        return "";
    }

    private String deviceId;

    public String getDeviceId() {
        // The id is recomputed both when it is empty and when it holds the default placeholder, so
        // a later call with a live context can replace an earlier fallback.
        if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, DEFAULT_DEVICE_ID)) {
            deviceId = getDeviceIdInner();
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    private String getDeviceIdInner() {
        try {
            if (contextWeakRef != null) {
                Context context = contextWeakRef.get();
                if (context != null) {
                    String deviceId = null;
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//获取系统电话服务管理器
                    if (tm != null) {
                        try {
                            // Any Throwable from the telephony lookup, such as a SecurityException
                            // when the phone-state permission is missing, is swallowed and the
                            // code falls through to the hashed id.
                            deviceId = tm.getDeviceId();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-empty telephony id is returned trimmed, and the hashing below is
                    // skipped.
                    if (!TextUtils.isEmpty(deviceId)) {
                        return deviceId.trim();
                    }
                    // "35" is followed by 13 digits, each the length of a Build field mod 10, so
                    // the result is always 15 characters; a BRAND of "google" contributes the
                    // digit 6.
                    String m_szDevIDShort = "35" + (android.os.Build.BOARD.length() % 10) + (android.os.Build.BRAND.length() % 10) + (android.os.Build.CPU_ABI.length() % 10)
                            + (android.os.Build.DEVICE.length() % 10) + (android.os.Build.DISPLAY.length() % 10) + (android.os.Build.HOST.length() % 10) + (android.os.Build.ID.length() % 10)
                            + (android.os.Build.MANUFACTURER.length() % 10) + (android.os.Build.MODEL.length() % 10) + (android.os.Build.PRODUCT.length() % 10)
                            + (android.os.Build.TAGS.length() % 10) + (android.os.Build.TYPE.length() % 10) + (android.os.Build.USER.length() % 10);
                    String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String m_szWLANMAC = null;
                    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (null != wm) {
                        try {
                            m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    String m_szBTMAC = null;

                    // At this point deviceId is null or empty, and null parts join as the text
                    // "null"; m_szBTMAC is always null, so it always adds "null".
                    String m_szLongID = deviceId + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
                    MessageDigest m = null;
                    try {
                        m = MessageDigest.getInstance("MD5");
                    } catch (Exception e) {
                    }
                    m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
                    // MD5 yields 16 bytes, which the loop below turns into 32 hex characters.
                    byte p_md5Data[] = m.digest();
                    StringBuilder m_szUniqueID = new StringBuilder();
                    for (byte p_md5Datum : p_md5Data) {
                        int b = (0xFF & p_md5Datum);
                        // Values 0 to 15 get a leading zero so each byte adds exactly two
                        // characters, for example 0x0A becomes "0a".
                        if (b <= 0xF) {
                            m_szUniqueID.append("0");
                        }
                        m_szUniqueID.append(Integer.toHexString(b));
                    }
                    m_szUniqueID = new StringBuilder(m_szUniqueID.toString().toUpperCase());
                    // 32 hex characters always exceed 15, so the id is always cut to its first 15
                    // uppercase characters.
                    int p = 15;
                    if (m_szUniqueID.length() > p) {
                        m_szUniqueID = new StringBuilder(m_szUniqueID.substring(0, p)); // Size is 15
                    }
                    return m_szUniqueID.toString().trim();
                }
            }
        } catch (Throwable e) {
            // Any failure along the whole path returns the placeholder, and getDeviceId treats
            // that value as worth retrying on its next call.
            return DEFAULT_DEVICE_ID;
        }
        return DEFAULT_DEVICE_ID;
    }

    public String getUuid() {
        if (dartConfig != null) {
            return dartConfig.getUuid();
        }
        return "";
    }

    public String getCh() {
        if (dartConfig != null) {
            return dartConfig.getChannel();
        }
        return "";
    }

    public String getToken() {
        if (dartConfig != null) {
            return dartConfig.getToken();
        }
        return "";
    }

    public String getAppnm() {
        if (dartConfig != null) {
            return dartConfig.getAppName();
        }
        return "";
    }

    public String getApkHash() {
        if (dartConfig != null) {
            return dartConfig.getApkHash();
        }
        return "";
    }

    public String getUid() {
        if (dartConfig != null) {
            return dartConfig.getUserId();
        }
        return "";
    }

    /**
     * A new random UUID is made on every call and never cached, so two calls return different
     * values.
     */
    public String getGuid() {
        return UUID.randomUUID().toString();
    }

    public String getFlutterModuleVersion() {
        if (dartConfig != null) {
            return dartConfig.getFlutterModuleVersion();
        }
        return "";
    }

    public String getFlutterEngineVersion() {
        if (dartConfig != null) {
            return dartConfig.getFlutterEngineVersion();
        }
        return "";
    }

    public String getFlutterModuleName() {
        if (dartConfig != null) {
            return dartConfig.getFlutterModuleName();
        }
        return "";
    }

    public long getCityId() {
        if (dartConfig != null) {
            return dartConfig.getCityId();
        }
        // -1 marks a missing config, since no city id can be read.
        return -1;
    }

    public final String getNet() {
        if (contextWeakRef != null) {
            Context context = contextWeakRef.get();
            if (context != null) {
                return NetUtils.getCurrentClassNetworkType(context);
            }
        }
        // Without a live context the network type is reported as "unknown".
        return "unknown";
    }


    // 操作系统 android，ios
    public String os;

    // 操作系统版本
    public String osVersion;

    // sdk版本
    public String sdkVersion;

    // 设备提供商
    public String deviceProvider;

    // 设备型号
    public String deviceType;

    private Map<String, Object> extras = new HashMap<>();

    /**
     * Only the listed keys are written, so screen size, network, device id and city are left out
     * of the JSON. Calling this triggers the lazy app version and mccmnc lookups. Passing null to
     * org.json's put removes the key, so sdkVersion appears only if it was assigned from outside.
     * An exception partway through returns the object with only the fields put so far.
     */
    public JSONObject toJson() {
        JSONObject jsonBuilder = null;
        try {
            jsonBuilder = new JSONObject();
            jsonBuilder.put("os", os);
            jsonBuilder.put("token", getToken());
            jsonBuilder.put("osVersion", osVersion);
            jsonBuilder.put("sdkVersion", sdkVersion);
            jsonBuilder.put("appVersion", getAppVersion());
            jsonBuilder.put("deviceProvider", deviceProvider);
            // The "deviceId" key carries the config uuid rather than getDeviceId(), and a null
            // uuid is written as "".
            jsonBuilder.put("deviceId", getUuid() == null ? "" : getUuid());
            jsonBuilder.put("deviceType", deviceType);
            jsonBuilder.put("mccmnc", getMccmnc());
            jsonBuilder.put("hash", getApkHash());
            // The timestamp is taken in milliseconds at the moment of serialization, not when the
            // environment was built.
            jsonBuilder.put("ts", System.currentTimeMillis());
        } catch (Exception e) {

        }
        return jsonBuilder;
    }

}
