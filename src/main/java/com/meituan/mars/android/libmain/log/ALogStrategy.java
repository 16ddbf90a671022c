/*
 * Decides whether log files may be written and uploaded, and keeps daily upload counters. Switches
 * and limits come from the ConfigCenter preferences; the counters (mobile bytes used, files
 * reported, last report time, last reset time) are loaded from the same preferences at
 * construction and reset when the last reset falls on another day. onReportOneFileSuccess()
 * updates them in memory per file, and they are written back only by onReportBatchSucceeded() or
 * by a reset.
 */
package com.meituan.mars.android.libmain.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.Calendar;

/**
 * 日志上传策略判断
 */
public class ALogStrategy {
    private static final String LAST_REPORT_TIME_KEY = "locate_alog_last_report_stample";
    /**
     * 2 * 60 * 60 * 1000 = 7 200 000 ms.
     */
    private static final long UPLOAD_GAP_MS = 2 * 60 * 60 * 1000; //2小时

    private static final String HAS_REPORT_DATA_KEY = "PREF_KEY_HAS_REPORT_DATA";
    private static final String HAS_REPORT_FILE_COUNT_KEY = "PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT";
    private static final String LAST_RESET_TIME_KEY = "PREF_KEY_LAST_RESET_COUNTER_TIME";

    private static final String TAG = "ALogStrategy ";
    public static final int DEFAULT_UPLOAD_LIMIT = 100;

    private boolean writeEnabled = false;
    private long dataVolumeLimit = 0l;
    private long lastReportTime = 0; // 最后上传成功的时间戳 ,long
    private long consumedMobileData = 0; // 已消耗的移动流量
    private long reportedFileCount = 0; // 上传日志的文件个数
    private long lastResetTime = 0; // 上一次重置计数器的时间
    private Context context;
    private SharedPreferences prefs;

    public ALogStrategy(Context context) {
        this.context = context;
        prefs = ConfigCenter.getPreferences(context);
        // The stored value is scaled by 1024, e.g. 500 gives 512 000; with nothing stored the
        // limit is 0, and isDataVolumeWithinLimit() is then false even with nothing used.
        this.dataVolumeLimit = 1024 * prefs.getLong("alog_mobile_data_volumn", 0L);
        lastResetTime = prefs.getLong(LAST_RESET_TIME_KEY, 0L);
        lastReportTime = prefs.getLong(LAST_REPORT_TIME_KEY, 0L);
        reportedFileCount = prefs.getLong(HAS_REPORT_FILE_COUNT_KEY, 0L);
        consumedMobileData = prefs.getLong(HAS_REPORT_DATA_KEY, 0L);
        resetCounterIfNewDay();

        LogUtils.d("ALogStrategy init result:" + toString());
    }

    /**
     * Compares day of year and year in the default time zone; 0 counts as never, so a stored reset
     * time of 0 always leads to a reset.
     */
    private static boolean isSameDay(long nowTs) {
        if (nowTs == 0) {
            return false;
        }

        Calendar now = Calendar.getInstance();
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(nowTs);
        int oldDay = date.get(Calendar.DAY_OF_YEAR);

        return (nowDay == oldDay && now.get(Calendar.YEAR) == date.get(Calendar.YEAR));
    }

    private boolean isUploadTimeGapEnough() {
        // With lastReportTime 0 the difference is the whole current epoch time, so the first
        // upload passes; the gap must exceed two hours, not just equal it.
        boolean uploadTimeGapNormal = ((System.currentTimeMillis() - lastReportTime) > UPLOAD_GAP_MS);
        LogUtils.d(TAG + "isUploadTimeGapLongEnough " + uploadTimeGapNormal);
        return uploadTimeGapNormal;
    }

    public boolean isUploadEnabled() {
        return prefs != null && prefs.getBoolean("enable_alog_upload",false);
    }

    public void resetCounterIfNewDay() {
        if (context != null && prefs != null) {
            try {
                // If the day check throws, the counters are kept when the last reset is under 24
                // hours old and reset otherwise.
                if (isSameDay(lastResetTime)) {
                    return;
                }
            } catch (Throwable t) {
                //时间取的不对，重置计数器的时间小于1天视为不需要重置
                if (System.currentTimeMillis() - lastResetTime < 24 * 60 * 60 * 1000) {
                    return;
                }
            }
            LogUtils.d(TAG + "is new day,reset counter");
            consumedMobileData = 0;
            reportedFileCount = 0;
            // A reset is persisted at once, unlike the per-file updates.
            lastResetTime = System.currentTimeMillis();
            prefs.edit().putLong(HAS_REPORT_DATA_KEY, consumedMobileData)
                    .putLong(HAS_REPORT_FILE_COUNT_KEY, reportedFileCount)
                    .putLong(LAST_RESET_TIME_KEY, lastResetTime)
                    .apply();
        }
    }

    public void onReportOneFileSuccess(long dataSize, boolean isMobileData) {
        LogUtils.d(TAG + "onReportOneFileSuccess");
        // Only memory changes here; onReportBatchSucceeded() must be called to persist these
        // values, or they are lost with this object.
        lastReportTime = System.currentTimeMillis();
        reportedFileCount++;

        if (isMobileData) {
            // Only mobile traffic counts toward dataVolumeLimit; Wi-Fi uploads still raise the
            // file count.
            consumedMobileData += dataSize;
            LogUtils.d(TAG + "mHasConsumeMobileDataSize " + consumedMobileData);
        }
    }

    public boolean canUploadNow() {
        return isUploadTimeGapEnough();
    }

    public boolean isWriteEnabled() {
        if (prefs != null) {
            // Read on every call, so a change in the stored switch takes effect without rebuilding
            // this object.
            writeEnabled = prefs.getBoolean("enable_alog_write",false);
            return writeEnabled;
        }
        return false;
    }

    public boolean isDataVolumeWithinLimit() {
        LogUtils.d(TAG + "configed data:" + dataVolumeLimit + " has consume:" + consumedMobileData);
        return consumedMobileData < dataVolumeLimit;
    }

    public boolean isFileCountWithinLimit() {
        int uploadLimit = prefs.getInt("alog_upload_limit", DEFAULT_UPLOAD_LIMIT);
        LogUtils.d(TAG + "report file count:" + reportedFileCount + " limit:" + uploadLimit);
        // Uses <=, so with the default limit of 100 a count of exactly 100 still passes.
        return (reportedFileCount <= uploadLimit);
    }

    public void onReportBatchSucceeded() {
        LogUtils.d(TAG + "onReportBatchFilesOK" + toString());
        prefs.edit()
                .putLong(HAS_REPORT_DATA_KEY, consumedMobileData)
                .putLong(HAS_REPORT_FILE_COUNT_KEY, reportedFileCount)
                .putLong(LAST_REPORT_TIME_KEY, lastReportTime)
                .apply();
    }

    @Override
    public String toString() {
        return "ALogStrategy{" +
                "mLastReportTimeStample=" + lastReportTime +
                ", mHasConsumeMobileDataSize=" + consumedMobileData +
                ", mHasReportFileNumber=" + reportedFileCount +
                ", mLastTimeResetCounter=" + lastResetTime +
                '}';
    }

}
