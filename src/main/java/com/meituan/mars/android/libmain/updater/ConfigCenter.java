/*
 * Turns a JSON configuration response into stored settings, and builds the URL used to fetch it.
 * applyConfigJson parses the text into a LocationConfig, taking each value from the JSON when
 * present and, for some keys, from the value already stored. It then checks the optional
 * valid-platform list against the app's package name. Only on a match does it pass the config to
 * applyConfig, which writes the fields through saveConfig. All reads and writes go to one
 * SharedPreferences file per process, reached through getPreferences, which MarsScheduleUpdater
 * also uses.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.provider.ApplicationInfos;
import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCenter {

    /**
     * Most of these constants serve both as stored keys and as JSON field names in
     * applyConfigJson; where a JSON name is written as a literal there, it equals the stored key.
     */
    public static final String UPDATE_TIME_KEY = "update_time";
    public static final String LAST_UPDATE_TIME_KEY = "last_update_time";
    public static final String ENABLE_REPORT_KEY = "enable_report";
    public static final String INTERVAL_KEY = "interval";
    public static final String CLEAR_COLLECTOR_JAR_KEY = "clear_collector_jar";
    public static final String LOC_WIFI_INTERVAL_KEY = "loc_wifi_interval";
    public static final String COLL_WIFI_INTERVAL_KEY = "coll_wifi_interval";
    public static final String CRASH_UPLOAD_LIMIT_KEY = "crash_upload_limit";
    public static final String COLL_WIFISCAN_DURATION_KEY = "coll_wifiscan_duration";
    public static final String COLL_INERT_DURATION_KEY = "coll_inert_duration";
    public static final String ENABLE_MEGREZ_1_KEY = "enable_megrez_1";
    public static final String ENABLE_ALOG_WRITE_KEY = "enable_alog_write";
    public static final String ENABLE_ALOG_UPLOAD_KEY = "enable_alog_upload";
    public static final String ENABLE_SUBPROCESS_MEGREZ_KEY = "enable_subprocess_megrez";
    public static final String CTRL_ENABLE_COLLECTOR_JAR_KEY = "ctrl_enable_collector_jar";
    public static final String MAX_APPS_COLL_KEY = "maxAppsColl";
    public static final String ALOG_UPLOAD_LIMIT_KEY = "alog_upload_limit";
    public static final String FS_UPLOAD_APPS_MIN_KEY = "fs_upload_apps_min";
    public static final String MULTI_WIFI_SCAN_TIMES_KEY = "multi_wifi_scan_times";
    public static final String ENABLE_REPORT_APP_INFO_KEY = "enable_report_app_info";
    public static final String REPORT_APP_INFO_TIME_KEY = "report_app_info_time";
    public static final String ALOG_MOBILE_DATA_VOLUMN_KEY = "alog_mobile_data_volumn";

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000): the floor for a server interval and
     * the fallback when none is stored.
     */
    private static final int DEFAULT_INTERVAL = 10 * 60 * 1000;
    private static final String COLL_INERT_INTERVAL_KEY = "coll_inert_interval";
    /**
     * The JSON field is looked up under exactly this spelling, so the response must use it too.
     */
    private static final String VALID_PLATFORM_KEY = "vaild_platform";
    private static final String REPO_URL_KEY = "repo_url_new";
    private static final String CONFIG_URL = "https://config.mobile.example/download/api/v1/keyvalue.json";
    /**
     * Prefix of the preferences file name; getPreferences appends the process name.
     */
    private static final String LOCATION_CONFIG_CENTER_NAME = "location_config_center";
    private static final String GPS_MODE_KEY = "gps_mode";
    private static final String TAG = ConfigCenter.class.getSimpleName();

    /**
     * Appends the fixed appname, platform and version parameters to CONFIG_URL, plus the host
     * app's package name and version when a context is given; a null context leaves out both
     * source_ parameters. MarsScheduleUpdater.requestConfigByRequester sends the same three fixed
     * values, so both request paths ask for the same data.
     */
    static String buildConfigUrl(Context context) {
        Uri.Builder uriBuilder = Uri.parse(CONFIG_URL).buildUpon();
        uriBuilder.appendQueryParameter("appname", "group");
        uriBuilder.appendQueryParameter("platform", "android");
        uriBuilder.appendQueryParameter("version", "2.8");
        if (context != null) {
            LocationSDKInfo sdkInfo = new LocationSDKInfo(context);
            uriBuilder.appendQueryParameter("source_appname", sdkInfo.getAppName());
            uriBuilder.appendQueryParameter("source_appver", sdkInfo.getAppVersion());
        }
        LogUtils.d(TAG + " config url is: " + uriBuilder.toString());
        return uriBuilder.toString();
    }

    /**
     * Writes each LocationConfig field except the two report-app-info ones, each through its own
     * editor committed asynchronously with apply(); nothing happens when context or config is
     * null. applyConfigJson leaves some fields at their LocationConfig defaults when the JSON
     * omits them, so a save can replace stored values with those defaults; for example gps_mode
     * becomes 1.
     */
    private static void saveConfig(Context context, LocationConfig config) {
        if (context != null && config != null) {
            SharedPreferences preferences = getPreferences(context);
            preferences.edit().putInt(GPS_MODE_KEY, config.getGpsMode()).apply();
            preferences.edit().putBoolean(ENABLE_REPORT_KEY, config.isEnableReport()).apply();
            preferences.edit().putString(REPO_URL_KEY, config.getRepoUrl()).apply();
            preferences.edit().putLong(UPDATE_TIME_KEY, config.getUpdateTime()).apply();
            preferences.edit().putLong(LAST_UPDATE_TIME_KEY, config.getLastUpdateTime()).apply();
            preferences.edit().putLong(INTERVAL_KEY, config.getInterval()).apply();
            preferences.edit().putBoolean(CLEAR_COLLECTOR_JAR_KEY, config.isClearCollectorJar())
                    .apply();
            preferences.edit().putLong(LOC_WIFI_INTERVAL_KEY, config.getLocWifiInterval()).apply();
            preferences.edit().putLong(COLL_WIFI_INTERVAL_KEY, config.getCollWifiInterval()).apply();
            preferences.edit().putInt(CRASH_UPLOAD_LIMIT_KEY, config.getCrashUploadLimit()).apply();
            preferences.edit().putLong(COLL_INERT_DURATION_KEY, config.getCollInertDuration()).apply();
            preferences.edit().putLong(COLL_INERT_INTERVAL_KEY, config.getCollInertInterval()).apply();
            preferences.edit().putLong(COLL_WIFISCAN_DURATION_KEY, config.getCollWifiScanDuration()).apply();
            preferences.edit().putBoolean(ENABLE_MEGREZ_1_KEY, config.isEnableMegrez1()).apply();
            preferences.edit().putBoolean(ENABLE_ALOG_WRITE_KEY, config.isEnableAlogWrite()).apply();
            preferences.edit().putBoolean(ENABLE_ALOG_UPLOAD_KEY, config.isEnableAlogUpload()).apply();
            preferences.edit().putBoolean(ENABLE_SUBPROCESS_MEGREZ_KEY, config.isEnableSubprocessMegrez()).apply();
            preferences.edit().putInt(MAX_APPS_COLL_KEY, config.getMaxAppsColl()).apply();
            preferences.edit().putInt(FS_UPLOAD_APPS_MIN_KEY,config.getFsUploadAppsMin()).apply();
            preferences.edit().putInt(MULTI_WIFI_SCAN_TIMES_KEY,config.getMultiWifiScanTimes()).apply();
            preferences.edit().putInt(ALOG_UPLOAD_LIMIT_KEY,config.getAlogUploadLimit()).apply();
        }

    }

    /**
     * Does nothing for a null or empty string. Missing enable_report, interval, update_time,
     * repo_url_new, the wifi and inert intervals and durations, and crash_upload_limit fall back
     * to stored values; every other key falls back to the LocationConfig default. A malformed
     * string, or a present key whose value can't be read as the requested type, throws
     * JSONException, which is only logged; saving comes last, so storage stays unchanged.
     */
    static void applyConfigJson(Context context, String responseStr) {
        if (!TextUtils.isEmpty(responseStr)) {
            LocationConfig config = new LocationConfig();
            try {
                JSONObject object = new JSONObject(responseStr);
                SharedPreferences preferences = getPreferences(context);
                if (object.has("enable_report")) {
                    config.setEnableReport(object.getBoolean("enable_report"));
                } else {
                    config.setEnableReport(preferences.getBoolean(ENABLE_REPORT_KEY, false));
                }
                if (object.has("interval")) {
                    long interval = object.getLong("interval");
                    // A server interval below ten minutes is raised to the floor: 60000 becomes
                    // 600000, while 900000 is kept.
                    if (interval < DEFAULT_INTERVAL) {
                        interval = DEFAULT_INTERVAL;
                    }
                    config.setInterval(interval);
                } else {
                    config.setInterval(preferences.getLong(INTERVAL_KEY, DEFAULT_INTERVAL));
                }
                // No stored fallback here: a response without gps_mode keeps the default of 1,
                // which saveConfig then stores.
                if (object.has("gps_mode")) {
                    config.setGpsMode(object.getInt("gps_mode"));
                }
                if (object.has("update_time")) {
                    config.setUpdateTime(object.getLong("update_time"));
                } else {
                    config.setUpdateTime(preferences.getLong(UPDATE_TIME_KEY, 0));
                }
                if (object.has("repo_url_new")) {
                    config.setRepoUrl(object.getString("repo_url_new"));
                } else {
                    config.setRepoUrl(preferences.getString(REPO_URL_KEY, ""));
                }
                if (object.has(LOC_WIFI_INTERVAL_KEY)) {
                    config.setLocWifiInterval(object.getLong(LOC_WIFI_INTERVAL_KEY));
                } else {
                    config.setLocWifiInterval(preferences.getLong(LOC_WIFI_INTERVAL_KEY, 0));
                }
                if (object.has(COLL_WIFI_INTERVAL_KEY)) {
                    config.setCollWifiInterval(object.getLong(COLL_WIFI_INTERVAL_KEY));
                } else {
                    config.setCollWifiInterval(preferences.getLong(COLL_WIFI_INTERVAL_KEY, 0));
                }
                if (object.has(COLL_WIFISCAN_DURATION_KEY)) {
                    config.setCollWifiScanDuration(object.getLong(COLL_WIFISCAN_DURATION_KEY));
                } else {
                    config.setCollWifiScanDuration(preferences.getLong(COLL_WIFISCAN_DURATION_KEY, 0));
                }
                if (object.has(COLL_INERT_DURATION_KEY)) {
                    config.setCollInertDuration(object.getLong(COLL_INERT_DURATION_KEY));
                } else {
                    config.setCollInertDuration(preferences.getLong(COLL_INERT_DURATION_KEY, 0));
                }
                if (object.has(COLL_INERT_INTERVAL_KEY)) {
                    config.setCollInertInterval(object.getLong(COLL_INERT_INTERVAL_KEY));
                } else {
                    config.setCollInertInterval(preferences.getLong(COLL_INERT_INTERVAL_KEY, 0));
                }
                if (object.has(CRASH_UPLOAD_LIMIT_KEY)) {
                    config.setCrashUploadLimit(object.getInt(CRASH_UPLOAD_LIMIT_KEY));
                } else {
                    config.setCrashUploadLimit(preferences.getInt(CRASH_UPLOAD_LIMIT_KEY, 0));
                }
                // Only an explicit value in the JSON changes the flag;
                // MarsScheduleUpdater.applyCollectorState resets the stored flag to false after
                // acting on it once.
                if (object.has(CLEAR_COLLECTOR_JAR_KEY)) {
                    config.setClearCollectorJar(object.getBoolean(CLEAR_COLLECTOR_JAR_KEY));
                }
                // Never taken from the JSON; the stored value, or 0 if none, is carried through so
                // saveConfig writes it back unchanged.
                config.setLastUpdateTime(preferences.getLong(LAST_UPDATE_TIME_KEY, 0));

                // Like gps_mode, these flags and counts have no stored fallback, so a missing key
                // reverts to the LocationConfig default when saved.
                if (object.has(ENABLE_MEGREZ_1_KEY)) {
                    config.setEnableMegrez1(object.getBoolean(ENABLE_MEGREZ_1_KEY));
                }
                if(object.has(ENABLE_ALOG_UPLOAD_KEY)) {
                    config.setEnableAlogUpload(object.getBoolean(ENABLE_ALOG_UPLOAD_KEY));
                }
                if(object.has(ENABLE_SUBPROCESS_MEGREZ_KEY)) {
                    config.setEnableSubprocessMegrez(object.getBoolean(ENABLE_SUBPROCESS_MEGREZ_KEY));
                }
                if(object.has(ALOG_UPLOAD_LIMIT_KEY)) {
                    config.setAlogUploadLimit(object.getInt(ALOG_UPLOAD_LIMIT_KEY));
                }
                if (object.has(ENABLE_ALOG_WRITE_KEY)) {
                    config.setEnableAlogWrite(object.getBoolean(ENABLE_ALOG_WRITE_KEY));
                }
                if (object.has(MAX_APPS_COLL_KEY)) {
                    config.setMaxAppsColl(object.getInt(MAX_APPS_COLL_KEY));
                }
                if (object.has(FS_UPLOAD_APPS_MIN_KEY)) {
                    config.setFsUploadAppsMin(object.getInt(FS_UPLOAD_APPS_MIN_KEY));
                }
                if (object.has(MULTI_WIFI_SCAN_TIMES_KEY)) {
                    config.setMultiWifiScanTimes(object.getInt(MULTI_WIFI_SCAN_TIMES_KEY));
                }

                // A missing key leaves null, which isValidPlatform accepts for every app.
                String vaildPlatform = null;
                if (object.has(VALID_PLATFORM_KEY)) {
                    vaildPlatform = object.getString(VALID_PLATFORM_KEY);
                }
                // The check runs after all parsing, so a rejected platform discards the parsed
                // values and leaves storage as it was.
                if (!isValidPlatform(vaildPlatform, context)) {
                    LogUtils.d("ConfigCenter is not vaild " + VALID_PLATFORM_KEY + " " + vaildPlatform);
                } else {
                    applyConfig(context, config);
                }


            } catch (JSONException e) {
                LogUtils.d(e.getLocalizedMessage());
            }
        }

    }

    /**
     * Returns true when no list was sent, or when the semicolon-separated list names this app's
     * package name, ignoring case. A null context, a list that splits into no entries, no
     * ApplicationInfos or an empty package name gives false. Empty entries are skipped, so an
     * empty list string, which splits into one empty entry, ends false. Example:
     * "com.x.one;com.x.two" with package "COM.X.TWO" matches the second entry and returns true.
     */
    private static boolean isValidPlatform(String vaildPlatform, Context context) {
        boolean isVaild = false;

        if (context == null) {
            LogUtils.d("ConfigCenter isVaild context null");
            return isVaild;
        }

        if (vaildPlatform == null) {
            LogUtils.d("ConfigCenter isVaild " + VALID_PLATFORM_KEY + " null so vaild " + true);
            isVaild = true;
            return isVaild;
        }

        String[] platforms = vaildPlatform.split(";");

        if (platforms == null) {
            LogUtils.d("ConfigCenter isVaild platform null, " + VALID_PLATFORM_KEY + " " + vaildPlatform);
            return isVaild;
        } else if (platforms.length < 1) {
            LogUtils.d("ConfigCenter isVaild platform.length < 1, " + VALID_PLATFORM_KEY + " " + vaildPlatform);
            return isVaild;
        }

        ApplicationInfos applicationInfos = ApplicationInfos.getInstance(context);

        if (applicationInfos == null) {
            LogUtils.d("ConfigCenter isVaild applicationInfos null");
            return isVaild;
        } else {
            if (TextUtils.isEmpty(applicationInfos.packageName)) {
                LogUtils.d("ConfigCenter isVaild applicationInfos.platformName null");
                return isVaild;
            }

            isVaild = false;
            for (String tmp : platforms) {
                LogUtils.d("ConfigCenter tmp " + tmp);
                if (TextUtils.isEmpty(tmp)) {
                    continue;
                }

                if (applicationInfos.packageName.equalsIgnoreCase(tmp)) {
                    isVaild = true;
                    break;
                }
            }

            LogUtils.d("ConfigCenter isVaild platformName " + applicationInfos.packageName + " " + VALID_PLATFORM_KEY + " " + vaildPlatform + " isVaild " + isVaild);
        }

        return isVaild;
    }

    /**
     * Only logs: it lower-cases CONFIG_URL and writes one debug line for the first match among
     * test, dev, github and miniflow, or when the character after the scheme is not a letter. It
     * changes no state; MarsScheduleUpdater.applyCollectorState calls it before tryUpdate.
     */
    static void checkConfigUrl(Context context) {
        if (TextUtils.isEmpty(CONFIG_URL)) return;

        String configUrl = CONFIG_URL.toLowerCase();

        String logString = null;
        if (configUrl.contains("test")) {
            logString = "there is test in url string";
        } else if (configUrl.contains("dev")) {
            logString = "there is dev in url string";
        } else if (configUrl.contains("github")) {
            logString = "there is github in url string";
        } else if (configUrl.contains("miniflow")) {
            logString = "there is miniflow in url string";
        } else if (!Character.isLetter(configUrl.substring(8, 9).toCharArray()[0])) {
            // the first character after "https://" is not a letter
            logString = "there is IP address in url string";
        }

        if (!TextUtils.isEmpty(logString)) {
            LogUtils.d(logString);
        }
    }

    /**
     * Reached from applyConfigJson only after the platform check passes; null input is dropped
     * without saving.
     */
    private static void applyConfig(Context context, LocationConfig config) {
        if (context == null) {
            return;
        }
        if (config == null) {
            return;
        }
        saveConfig(context, config);
    }

    /**
     * Each process gets its own file, the prefix plus the process name from ProcessInfoProvider,
     * so a config saved in one process is not seen by another.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(LOCATION_CONFIG_CENTER_NAME
                + ProcessInfoProvider.getInstance(context).getProcessName(), Context.MODE_PRIVATE);
    }
}
