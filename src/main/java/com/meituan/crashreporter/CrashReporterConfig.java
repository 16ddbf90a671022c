package com.meituan.crashreporter;

import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.snare.DefaultStrategy;
import com.meituan.snare.SnareConfig;
import com.meituan.snare.Strategy;

public abstract class CrashReporterConfig {

    /**
     * Default per-day report limit.
     */
    public static final int CRASH_REPORT_LIMIT = 10;
    /**
     * Default maximum number of dump files kept.
     */
    public static final int MAX_CRASH_COUNT = 500;

    /**
     * A new default instance is created on every call unless overridden.
     */
    public SnareConfig getSnareConfig() { return new SnareConfig();}

    /**
     * Defaults to getAppName, which returns null unless overridden, so callers may see null.
     */
    public String getAppNameForFlashBack() { return getAppName();}

    /**
     * @return app name
     */
    @Deprecated
    public String getAppName() {
        return null;
    }

    @Deprecated
    public String getUuid() {
        return null;
    }

    /**
     * @return token
     */
    @Deprecated
    public String getToken() {
        return null;
    }

    @Deprecated
    public String getBuildVersion() {
        return "";
    }

    @Deprecated
    public String getAppVersion() {
        return "";
    }

    /**
     * @return city id
     */
    @Deprecated
    public long getCityId() {
        // -1 stands for no city.
        return -1L;
    }

    /**
     * @return city name
     */
    @Deprecated
    public String getCityName() {
        return "";
    }

    @Deprecated
    public String getChannel() {
        return "";
    }

    /**
     * get the max count of the dump file
     */
    @Deprecated
    public int getMaxCrashCount() {
        return MAX_CRASH_COUNT;
    }

    /**
     * get the max count of the log per day
     */
    @Deprecated
    public int getCrashReportLimit() {
        return CRASH_REPORT_LIMIT;
    }

    /**
     * get if the sdk is enabled
     */
    public boolean isEnable() {
        return true;
    }

    /**
     * if the minidump file would be dumped
     */
    @Deprecated
    public boolean isJavaCrashEnable() {
        return true;
    }

    /**
     * if the minidump file would be dumped
     */
    @Deprecated
    public boolean isJNICrashEnable() {
        return true;
    }

    public boolean isLoganEnable() {
        return false;
    }

    @Deprecated
    public boolean isExtraInfoEnable() {
        return true;
    }

    /**
     * The threshold of fd count. If fd count is over this value, we would dump the fds into the
     * minidump file
     *
     * @return max count of fd
     */
    @Deprecated
    public int getFDThreshold() {
        // 0 is the default threshold unless overridden.
        return 0;
    }

    @Deprecated
    public int getDumpOtherThreadCountMax() {
        return 20;
    }

    @Deprecated
    public boolean isDumpOtherThreadEnable() {
        return false;
    }

    @Deprecated
    public boolean isDumpFdsEnable() {
        return true;
    }

    @Deprecated
    public boolean isDumpMemoryMapEnable() {
        return true;
    }

    @Deprecated
    public int getMaxLogcatLines() {
        return 200;
    }

    @Deprecated
    public Strategy getReportStrategy() {
        return new DefaultStrategy();
    }

    @Deprecated
    public String getApkHash() {
        return "";
    }

    /**
     * Environment parses this as a JSON object to seed the extra info; any value that does not
     * parse, like the default empty string, gives an empty object.
     */
    public String getCrashOption() {
        return "";
    }

    public String getProcessName() {
        return "";
    }

    public String getDfpId() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    /**
     * The default strategy reports for every process.
     */
    public CrashReportStrategy getCrashReportStrategy() {
        return new CrashReportStrategy() {
            @Override
            public boolean shouldReport(String processName, boolean isBigFoot) {
                return true;
            }
        };
    }
}
