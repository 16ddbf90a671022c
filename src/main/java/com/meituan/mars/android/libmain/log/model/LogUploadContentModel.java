/*
 * Builds the inner JSON of a log upload, holding one entry's text and its creation time. Device
 * and app details are kept in static fields that init fills and every instance shares. Fields read
 * before init has run are null and left out of the JSON, while isMainProcess reads true and
 * isDebug false.
 */
package com.meituan.mars.android.libmain.log.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadContentModel {
    public static final String DEFAULT_LOGGER_VERSION = "1.6";
    private static String phoneModel;
    private static String systemVersion;
    private static String userId;
    private static String uuid;
    private static String imei;
    private static String sdkVersion;
    private static String loggerVersion;
    private static boolean isDebug;
    private static String packageInfo;
    private static boolean isMainProcess = true;

    private String time;
    private String content;

    public LogUploadContentModel(String content) {
        // The time is fixed when the model is built, which for RemoteLogRepo is upload time, not
        // when the entry was written.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        this.content = content;
    }


    @SuppressLint("MissingPermission")
    public static void init(Context context) {
        phoneModel = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        isDebug = LocationUtils.isBuildConfigDebug(context);
        loggerVersion = DEFAULT_LOGGER_VERSION;
        // getDeviceId can throw, for example without the phone-state permission; the Throwable is
        // ignored and imei keeps its earlier value, null the first time.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Throwable ignored) {
        }
        packageInfo = getPackageInfo(context);
        isMainProcess = ProcessInfoProvider.getInstance(context).isMainProcess();
    }

    /**
     * Returns the package name and version name joined by a colon, e.g. "com.example.app:2.3", or
     * null when the package lookup throws.
     */
    private static String getPackageInfo(Context context) {
        String processName = context.getApplicationContext().getPackageName();
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = processName + ":" + packageInfo.versionName;
        } catch (Throwable e) {
            LogUtils.log(LogUploadContentModel.class, e);
        }
        return version;
    }

    /**
     * putOpt skips null values, so any field that is not set, and a null content, produce no key
     * rather than a JSON null; a JSONException makes the method return null.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        String result = null;
        try {
            jsonObject.putOpt("time", time);
            jsonObject.putOpt("phone_model", phoneModel);
            jsonObject.putOpt("system_version", systemVersion);
            jsonObject.putOpt("UserID", userId);
            jsonObject.putOpt("UUID", uuid);
            jsonObject.putOpt("IMEI", imei);
            jsonObject.putOpt("sdk_version", sdkVersion);
            jsonObject.putOpt("logger_version", loggerVersion);
            jsonObject.putOpt("content", content);
            jsonObject.putOpt("isDebug", isDebug);
            jsonObject.putOpt("packageInfo", packageInfo);
            jsonObject.putOpt("isMainProc", isMainProcess);
            result = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.log(this.getClass(), e);
        }
        return result;
    }

}
