/*
 * Collects device, app, network, display and process facts into public static fields that the rest
 * of the library reads directly. `init` fills most of them once from the given context. The device
 * id is instead fetched lazily through `getDeviceId`, which reads the application held by
 * `CommonAgent` rather than the context argument. That application must therefore already be set
 * when `init` runs, and `CommonAgent.init` stores it first. Name, channel and type are not filled
 * here but written later by `CommonAgent.init`. `getAppInfoString` renders all the fields as one
 * line of text.
 */
package com.meituan.banma.base.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.banma.base.common.utils.NetUtil;
import com.meituan.banma.base.common.uuid.UUIDProvider;

public class AppInfo {

    public static final int APP_TYPE_PRIMARY = 1;
    public static final int APP_TYPE_SECONDARY = 3;
    /**
     * The aliases carry the same values as the primary and secondary constants, so an `appType`
     * compared against either name matches alike.
     */
    public static final int APP_TYPE_PRIMARY_ALIAS = APP_TYPE_PRIMARY;
    public static final int APP_TYPE_SECONDARY_ALIAS = APP_TYPE_SECONDARY;

    public static String appName;             //应用名
    public static String channelId;             //渠道id

    /**
     * Stays null until `getDeviceId` or `init` runs, so direct reads of this field can see null.
     */
    public static String deviceId;             //设备号
    public static String deviceType;          //设备类型
    public static String deviceVersion;        //Android版本
    public static String appVersion;           //app版本名
    public static int appCode;                 //app版本代码
    public static int appType;                 //app类型
    public static String netType;              //当前网络类型
    public static String operatorName;         //运营商
    public static String brand;                //品牌, 厂商

    /**
     * After `initDisplayMetrics` the width holds the shorter side and the height the longer side,
     * whatever the orientation at that moment.
     */
    @Deprecated
    public static int screenWidth;
    @Deprecated
    public static int screenHeight;
    public static float density;
    public static int densityDpi;
    public static float scaledDensity;
    /**
     * Holds -1 when the application info lookup fails.
     */
    public static int uid;


    public static void init(Context context) {
        // Called for its side effect of caching the device id; the lookup uses
        // `CommonAgent.getApplication()`, not `context`.
        getDeviceId();

        operatorName = NetUtil.getOperatorName(context);
        brand = android.os.Build.BRAND;
        deviceType = android.os.Build.MODEL;
        // Combines the SDK level and release name, for example SDK 33 with release "13" gives
        // "33_13".
        deviceVersion = android.os.Build.VERSION.SDK_INT + "_" + android.os.Build.VERSION.RELEASE;

        PackageInfo packageInfo = null;
        try {
            // A failed lookup only prints the trace and leaves `packageInfo` null, which the
            // fallback below handles.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (packageInfo != null) {
            appVersion = packageInfo.versionName;
            appCode = packageInfo.versionCode;
        } else {
            appVersion = "";
            appCode = 0;
        }
        // `String.valueOf` turns a null type name into the text "null" rather than leaving the
        // field null.
        netType = String.valueOf(NetUtil.getNetworkTypeName(context));

        initDisplayMetrics(context);
        initUid(context);
    }

    public static String getDeviceId() {
        // The value is cached once non-empty; while the lookup keeps returning null or empty,
        // every call retries it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = NetUtil.getDeviceId2(CommonAgent.getApplication());
        }

        return deviceId;
    }

    public static String getUUID() {
        return UUIDProvider.getUUID();
    }

    /**
     * When the provider yields null or empty, a random UUID is created; this method does not keep
     * it, so repeated calls here may return different values.
     */
    public static String getUUIDNotNull() {
        String uuid = getUUID();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUIDProvider.createRandomUUID();
        }
        return uuid;
    }

    private static void initDisplayMetrics(Context context) {
        // Returns silently, leaving the display fields at their previous values (zero before the
        // first successful call).
        if (context == null || context.getResources() == null) {
            return;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 取最小值为宽，最大值为高
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);

        // Copied as-is so callers can convert dp or sp values without their own context.
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
    }

    @SuppressLint("WrongConstant")
    private static void initUid(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo aInfo = null;
        try {
            aInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            // 获取失败时 uid 记为 -1
        }
        uid = aInfo == null ? -1 : aInfo.uid;
    }

    public static String getAppInfoString() {
        // Fields that were never set print as "null" or 0; calling `getUUIDNotNull` here may
        // create a fresh random UUID on each call.
        return new StringBuffer()
                .append(" appType=" + appType)
                .append(",dId=" + deviceId)
                .append(",dType=" + deviceType)
                .append(",dVersion=" + deviceVersion)
                .append(",channelId=" + channelId)
                .append(",appName=" + appName)
                .append(",appVersion=" + appVersion)
                .append(",appCode=" + appCode)
                .append(",brand=" + brand)
                .append(",netType=" + netType)
                .append(",operatorName=" + operatorName)
                .append(",uid=" + uid)
                .append(",density=" + density)
                .append(",densityDpi=" + densityDpi)
                .append(",scaledDensity=" + scaledDensity)
                .append(",height=" + screenHeight)
                .append(",width=" + screenWidth)
                .append(",getUUID=" + getUUID())
                .append(",getUUIDNotNull=" + getUUIDNotNull())
                .toString();
    }
}
