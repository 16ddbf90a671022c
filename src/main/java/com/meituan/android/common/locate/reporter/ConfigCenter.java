/*
 * Holds the preference keys and the single private SharedPreferences file that carry the remote
 * location configuration, and turns a JSON configuration response into stored values. getConfigUrl
 * builds the request URL for that response. updateLocationConfig(Context, String) parses the
 * response, merges it with previously stored values, checks the platform list through isVaild, and
 * only then writes every field via updateConfigPreference. CollectorJarDownloader reads the repo
 * URL and jar update times from the same preferences. checkIsTestUrl is a separate diagnostic that
 * shows a toast when the built-in config URL looks like a non-production address.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCenter {
    /**
     * These keys serve both as JSON field names in the config response and as SharedPreferences
     * keys. Renaming one changes both the parsed field and where the value is stored, so values
     * stored under the old name would be read back as defaults.
     */
    public static final String ENABLE_REPORT = "enable_report";
    public static final String REPO_URL = "repo_url_new";
    public static final String JAR_UPDATE_TIME = "update_time";
    public static final String LAST_JAR_UPDATE_TIME = "last_update_time";
    public static final String INTERVAL = "interval";
    public static final String GPS_MODE = "gps_mode";
    /**
     * Read only from the response and never stored; it decides whether the response is applied at
     * all.
     */
    public static final String VAILD_PLATFORM = "vaild_platform";
    public static final String CRASH_DAILY_UPLOAD_LIMIT = "crash_upload_limit";

    public static final String COLLECT_WIFI_SCAN_DURATION_TIME = "coll_wifiscan_duration";

    public static final String COLLECT_WIFI_SCAN_INTERVAL_TIME = "coll_wifi_interval";
    public static final String COLLECT_INERTIAL_DURATION_TIME = "coll_inert_duration";
    public static final String COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME = "coll_inert_interval";
    public static final String LOCATE_WIFI_SCAN_INTERVAL_TIME = "loc_wifi_interval";
    public static final String ENABLE_OFFLINE = "enable_offline";
    /**
     * Unlike most keys, a value missing from the response does not fall back to the stored one.
     */
    public static final String CLEAR_COLLECTOR_JAR = "clear_collector_jar";


    /**
     * Name of the private preferences file shared by this class and CollectorJarDownloader.
     */
    private static final String CONFIG_CONTER = "location_config_center";
    private static final String CONFIG_URL = "https://config.mobile.vendor.example/download/api/v1/keyvalue.json";
    /**
     * Serves as both the default and the minimum for INTERVAL: smaller values from the response
     * are raised to 600000.
     */
    private static final int INTERVAL_DEFAULT = 600000;

    /**
     * Adds fixed appname, platform and version parameters. source_appname and source_appver are
     * added only when a context is given, and their values come from LocationSDKInfos.
     */
    public static String getConfigUrl(Context mContext){
        String configUrl = CONFIG_URL;
        Uri.Builder builder = Uri.parse(configUrl).buildUpon();
        builder.appendQueryParameter("appname","group");
        builder.appendQueryParameter("platform","android");
        builder.appendQueryParameter("version", "2.8");
        if(mContext!=null){
            CollectorJarDownloader.LocationSDKInfos locsdkinfo = new CollectorJarDownloader.LocationSDKInfos(mContext);
            builder.appendQueryParameter("source_appname",locsdkinfo.getAppPackageName());
            builder.appendQueryParameter("source_appver",locsdkinfo.getAppVersion());
        }
        builder.toString();
        return builder.toString();
    }
    /**
     * 检查当前接口地址是否为测试地址
     */
    public static void checkIsTestUrl(Context mContext) {
        // Checks run in order and the first match wins: test, dev, github, then miniflow. Each is
        // a plain substring match anywhere in the lower-cased URL, so a host or path that merely
        // contains one of these words is also flagged.
        String url=CONFIG_URL;
        if(TextUtils.isEmpty(url)){
            return;
        }
        String tmpUrl = url.toLowerCase();
        String message = null;
        boolean isTest = false;
        if(tmpUrl.contains("test")){
            message = "there is test in url string";
            isTest = true;
        }else if(tmpUrl.contains("dev")){
            message = "there is dev in url string";
            isTest = true;
        }else if(tmpUrl.contains("github")){
            message = "there is github in url string";
            isTest = true;
        }else if(tmpUrl.contains("miniflow")){
            message = "there is miniflow in url string";
            isTest = true;
        }else{

            //"https://"之后的第一个字符不是字母的话，就可能是IP地址
            char firstChar = tmpUrl.substring(8,9).toCharArray()[0];
            if(!Character.isLetter(firstChar)){
                message = "there is IP address in url string";
                isTest = true;
            }
        }
        // The toast needs a context; without one, a match is detected but nothing is shown.
        if(isTest){
            if(mContext!=null){
                Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
            }
        }
        return;
    }

    /**
     * Requires a non-null context. Every caller gets the same named file, so values written here
     * are visible to CollectorJarDownloader.
     */
    public static final SharedPreferences getConfigSharePreference(Context mContext) {
        return mContext.getSharedPreferences(CONFIG_CONTER, Context.MODE_PRIVATE);
    }

    /**
     * Returns true when no platform list was sent. Otherwise it returns true only when the app's
     * platformName equals one of the semicolon-separated entries, ignoring case; for example,
     * "a;B" with platformName "b" matches. Empty entries never match, so an empty list string,
     * which splits into one empty entry, gives false. A null context, or a missing
     * ApplicationInfos or platformName, also gives false.
     */
    private static boolean isVaild(String vaildPlatform,Context mContext){
        boolean result = false;
        if(mContext==null){
            LogUtils.d("ConfigCenter isVaild context null");
            return false;
        }
        if(vaildPlatform==null){
            LogUtils.d("ConfigCenter isVaild vaild_platform null so vaild true");
            return true;
        }
        String[] platforms = vaildPlatform.split(";");
        if(platforms==null){
            LogUtils.d("ConfigCenter isVaild platform null, vaild_platform " + vaildPlatform );
            return false;
        }
        if(platforms.length < 1){
            LogUtils.d("ConfigCenter isVaild platform.length < 1, vaild_platform " + vaildPlatform );
            return false;
        }
        ApplicationInfos applicationInfos = ApplicationInfos.getInstance(mContext);
        if(applicationInfos == null){
            LogUtils.d("ConfigCenter isVaild applicationInfos null");
            return false;
        }
        if(TextUtils.isEmpty(applicationInfos.platformName)){
            LogUtils.d("ConfigCenter isVaild applicationInfos.platformName null");
            return false;
        }
        for(String tmp :platforms){
            LogUtils.d("ConfigCenter tmp " + tmp);
            if(!TextUtils.isEmpty(tmp) && applicationInfos.platformName.equalsIgnoreCase(tmp)){
                result = true;
                break;
            }
        }
        LogUtils.d("ConfigCenter isVaild platformName " + applicationInfos.platformName +" vaild_platform " + vaildPlatform +" isVaild " + result);
        return result;
    }
    /**
     * 更新SharePreference
     */
    static void updateConfigPreference(Context mContext,LocationConfig config){
        // Each field is written through its own edit().apply(). apply updates the in-memory
        // preferences at once and saves to disk asynchronously, so readers in this process see
        // each value right after its call.
        if(mContext!=null && config!=null) {
            SharedPreferences configSharePreference = getConfigSharePreference(mContext);
            configSharePreference.edit().putInt(GPS_MODE, config.getGpsMode()).apply();
            configSharePreference.edit().putBoolean(ENABLE_REPORT, config.isEnableReport()).apply();
            configSharePreference.edit().putString(REPO_URL, config.getRepoUrl()).apply();
            configSharePreference.edit().putLong(JAR_UPDATE_TIME, config.getUpdateTime()).apply();
            // On the JSON path this value was itself read from preferences, so writing it back
            // leaves it unchanged.
            configSharePreference.edit().putLong(LAST_JAR_UPDATE_TIME, config.getLastUpdateJar()).apply();
            configSharePreference.edit().putLong(INTERVAL, config.getInterval()).apply();
            configSharePreference.edit().putBoolean(ConfigCenter.CLEAR_COLLECTOR_JAR, config.isClearCollectorJar()).apply();
            configSharePreference.edit().putLong(LOCATE_WIFI_SCAN_INTERVAL_TIME,config.getLocateWifiScanInterval()).apply();
            configSharePreference.edit().putLong(COLLECT_WIFI_SCAN_INTERVAL_TIME,config.getCollectWifiScanInterval()).apply();
            configSharePreference.edit().putInt(CRASH_DAILY_UPLOAD_LIMIT,config.getCrashDailyUploadLimit()).apply();
            configSharePreference.edit().putLong(COLLECT_INERTIAL_DURATION_TIME,config.getCollectInertDurationTime()).apply();
            configSharePreference.edit().putLong(COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME,config.getCollectInertIntervalTime()).apply();
            configSharePreference.edit().putLong(COLLECT_WIFI_SCAN_DURATION_TIME,config.getCollectWifiScanDurationTime()).apply();
            configSharePreference.edit().putBoolean(ENABLE_OFFLINE, config.getEnableOffline()).apply();
        }
    }



    /**
     * A null-checked pass-through to updateConfigPreference; the JSON overload reaches storage
     * through here.
     */
    static void updateLocationConfig(Context mContext,LocationConfig config) {
        if(mContext!=null && config!=null){
            updateConfigPreference(mContext,config);
        }
    }


    /**
     * 根据返回的Response构造LocationConfig
     * 并更新config center
     */
    public static void updateLocationConfig(Context mContext,String content){
        // Empty or null content does nothing. Each known key takes its value from the response
        // when present and otherwise from what is already stored, so a partial response changes
        // only the fields it names. Nothing is written until all fields are parsed and the
        // platform check passes.
        if (!TextUtils.isEmpty(content)) {
            long DEFAULT = INTERVAL_DEFAULT;
            LocationConfig locationConfig = new LocationConfig();
            try {
                JSONObject locationConfigJson = new JSONObject(content);
                // Preferences are read before any validation, so this path needs a non-null
                // context even though isVaild accepts null and returns false.
                SharedPreferences preferences = ConfigCenter.getConfigSharePreference(mContext);
                if (locationConfigJson.has(ConfigCenter.ENABLE_REPORT)) {
                    locationConfig.setEnableReport(locationConfigJson.getBoolean(ConfigCenter.ENABLE_REPORT));
                } else {
                    locationConfig.setEnableReport(preferences.getBoolean(ConfigCenter.ENABLE_REPORT, false));
                }
                if (locationConfigJson.has(ConfigCenter.INTERVAL)) {
                    long tmpInterval = locationConfigJson.getLong(ConfigCenter.INTERVAL);
                    // Clamped to the floor: 300000 becomes 600000, and 900000 stays 900000. A
                    // stored value is used as is; 600000 applies only as the default when the key
                    // is missing.
                    locationConfig.setInterval((tmpInterval >= DEFAULT) ? tmpInterval : DEFAULT);
                } else {
                    locationConfig.setInterval(preferences.getLong(ConfigCenter.INTERVAL, INTERVAL_DEFAULT));
                }
                if (locationConfigJson.has(ConfigCenter.GPS_MODE)) {
                    locationConfig.setGpsMode(locationConfigJson.getInt(ConfigCenter.GPS_MODE));
                } else {
                    // When neither the response nor storage has a GPS mode, the LocationConfig's
                    // own initial value is kept.
                    locationConfig.setGpsMode(preferences.getInt(ConfigCenter.GPS_MODE, locationConfig.getGpsMode()));
                }
                if (locationConfigJson.has(ConfigCenter.JAR_UPDATE_TIME)) {
                    locationConfig.setUpdateTime(locationConfigJson.getLong(ConfigCenter.JAR_UPDATE_TIME));
                } else {
                    locationConfig.setUpdateTime(preferences.getLong(ConfigCenter.JAR_UPDATE_TIME, 0));
                }
                if (locationConfigJson.has(ConfigCenter.REPO_URL)) {
                    locationConfig.setRepoUrl(locationConfigJson.getString(ConfigCenter.REPO_URL));
                } else {
                    locationConfig.setRepoUrl(preferences.getString(ConfigCenter.REPO_URL, ""));
                }
                if (locationConfigJson.has(ConfigCenter.LOCATE_WIFI_SCAN_INTERVAL_TIME)) {
                    locationConfig.setLocateWifiScanInterval(locationConfigJson.getLong(ConfigCenter.LOCATE_WIFI_SCAN_INTERVAL_TIME));
                } else {
                    locationConfig.setLocateWifiScanInterval(preferences.getLong(ConfigCenter.LOCATE_WIFI_SCAN_INTERVAL_TIME, 0));
                }
                if (locationConfigJson.has(ConfigCenter.COLLECT_WIFI_SCAN_INTERVAL_TIME)) {
                    locationConfig.setCollectWifiScanInterval(locationConfigJson.getLong(ConfigCenter.COLLECT_WIFI_SCAN_INTERVAL_TIME));
                } else {
                    locationConfig.setCollectWifiScanInterval(preferences.getLong(ConfigCenter.COLLECT_WIFI_SCAN_INTERVAL_TIME, 0));
                }
                if (locationConfigJson.has(ConfigCenter.COLLECT_WIFI_SCAN_DURATION_TIME)) {
                    locationConfig.setCollectWifiScanDurationTime(locationConfigJson.getLong(ConfigCenter.COLLECT_WIFI_SCAN_DURATION_TIME));
                } else {
                    locationConfig.setCollectWifiScanDurationTime(preferences.getLong(ConfigCenter.COLLECT_WIFI_SCAN_DURATION_TIME, 0));
                }
                if (locationConfigJson.has(ConfigCenter.COLLECT_INERTIAL_DURATION_TIME)) {
                    locationConfig.setCollectInertDurationTime(locationConfigJson.getLong(ConfigCenter.COLLECT_INERTIAL_DURATION_TIME));
                } else {
                    locationConfig.setCollectInertDurationTime(preferences.getLong(ConfigCenter.COLLECT_INERTIAL_DURATION_TIME, 0));
                }
                if (locationConfigJson.has(ConfigCenter.COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME)) {
                    locationConfig.setCollectInertIntervalTime(locationConfigJson.getLong(ConfigCenter.COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME));
                } else {
                    locationConfig.setCollectInertIntervalTime(preferences.getLong(ConfigCenter.COLLECT_INERTIAL_TIMINGCOLLECT_INTERVAL_TIME, 0));
                }

                if (locationConfigJson.has(ConfigCenter.CRASH_DAILY_UPLOAD_LIMIT)) {
                    locationConfig.setCrashDailyUploadLimit(locationConfigJson.getInt(ConfigCenter.CRASH_DAILY_UPLOAD_LIMIT));
                } else {
                    locationConfig.setCrashDailyUploadLimit(preferences.getInt(ConfigCenter.CRASH_DAILY_UPLOAD_LIMIT, 0));
                }
                // There is no stored fallback here. When the response omits this key, the flag
                // keeps LocationConfig's initial value, and that value then overwrites any earlier
                // stored one.
                if(locationConfigJson.has(ConfigCenter.CLEAR_COLLECTOR_JAR)){
                    locationConfig.setClearCollectorJar(locationConfigJson.getBoolean(ConfigCenter.CLEAR_COLLECTOR_JAR));
                }
                // Always taken from storage and never from the response, so a response can only
                // move update_time. If the new update_time is larger than this value,
                // needUpdateJar returns true.
                locationConfig.setLastUpdateJar(preferences.getLong(ConfigCenter.LAST_JAR_UPDATE_TIME, 0));

                // Stays null when absent, which isVaild treats as valid for every platform.
                String vaildPlatform = null;
                if (locationConfigJson.has(ConfigCenter.VAILD_PLATFORM)) {
                    vaildPlatform = locationConfigJson.getString(ConfigCenter.VAILD_PLATFORM);
                }
                if(locationConfigJson.has(ConfigCenter.ENABLE_OFFLINE)){
                    locationConfig.setEnableOffline(locationConfigJson.getBoolean(ConfigCenter.ENABLE_OFFLINE));
                }else{
                    locationConfig.setEnableOffline(preferences.getBoolean(ConfigCenter.ENABLE_OFFLINE, false));
                }
                // A failed platform check discards the whole parsed config and leaves stored
                // values unchanged.
                if(!isVaild(vaildPlatform,mContext)){
                    LogUtils.d("ConfigCenter is not vaild vaild_platform " + vaildPlatform);
                }else{
                    updateLocationConfig(mContext,locationConfig);
                }
            } catch (JSONException e) { // config is not JSON
                LogUtils.d(e.getLocalizedMessage());
            }
        }

    }
}
