/*
 * Keeps per-process counts of logs entering upload and logs reported, stored in SharedPreferences,
 * and turns them into a loss ratio. happenLogic adds one per call, reportLogic adds the number of
 * entries it counts in a sent message, and calculateRatio reads both stored counts to set
 * LOSSRATIO. All three return at once unless ISNEED is true, and all work under debugLock. Each
 * counter is loaded from storage on its first use and written back after every change.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.kitefly.utils.CommonUtils;
import com.meituan.android.common.kitefly.utils.Logw;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 计算丢失率
 */
class LostRatioStatistics {

    /**
     * Stays -1 until calculateRatio succeeds; after that it is never below 0.
     */
    static double LOSSRATIO = -1;

    /**
     * While false, happenLogic, reportLogic and calculateRatio return without counting or
     * computing.
     */
    static boolean ISNEED = false;

    /**
     * The preference file name includes the process name, so each process keeps its own counts.
     */
    private static SharedPreferences statistics;

    /** 用于存取happenCount(进入上报)和reportCount(上报成功)的锁 */
    private static final byte[] debugLock = new byte[0];

    /** 发生次数和上报次数 */
    private static AtomicInteger happenCount, reportCount;

    /**
     * 是否发生上报
     * 
     * @param context
     *            上下文对象
     */
    static void happenLogic(final Context context) {
        try {// 兜底保护
            if (!ISNEED) {
                return;
            }
            // Holding the lock makes the load, increment and store one step for concurrent
            // callers.
            synchronized (debugLock) {
                if (statistics == null) {
                    statistics = context.getSharedPreferences("KITEFLY_DEBUG_" + CommonUtils.obtainProcessName(context),
                            Context.MODE_PRIVATE);
                }
                int preferenceHappen = 0;
                if (statistics != null) {
                    preferenceHappen = statistics.getInt("happen", 0);
                }
                // Once created, the counter ignores the stored value read above on later calls.
                if (happenCount == null) {
                    happenCount = new AtomicInteger(preferenceHappen);
                }
                happenCount.incrementAndGet();
                if (statistics != null) {
                    // commit writes synchronously, so the count is on disk before the lock is
                    // released and survives a restart.
                    statistics.edit().putInt("happen", happenCount.get()).commit();
                }
                Logw.i("FLY_DEBUG", "happen count:" + happenCount.get());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 是否发生上报成功
     * 
     * @param context
     *            上下文对象
     */
    static void reportLogic(final Context context, final String message) {
        try {// 兜底保护
            if (!ISNEED) {
                return;
            }
            synchronized (debugLock) {
                if (statistics == null) {
                    statistics = context.getSharedPreferences("KITEFLY_DEBUG_" + CommonUtils.obtainProcessName(context),
                            Context.MODE_PRIVATE);
                }
                int preferenceReport = 0;
                if (statistics != null) {
                    preferenceReport = statistics.getInt("report", 0);
                }
                if (reportCount == null) {
                    reportCount = new AtomicInteger(preferenceReport);
                }
                // E.g. a message with 3 matches of "tags" and 1 ratio record adds 2; a zero or
                // negative count adds nothing.
                int count = matchKey(message, "tags");
                while (count > 0) {
                    reportCount.incrementAndGet();
                    count--;
                }
                if (statistics != null) {
                    statistics.edit().putInt("report", reportCount.get()).commit();
                }
                Logw.i("FLY_DEBUG", "report count:" + reportCount.get());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * keyMap is compiled as a regular expression; the result is its match count minus the count of
     * ratio-type markers, and can be negative.
     */
    private static int matchKey(String text, String keyMap) {
        int count = 0;
        Pattern pattern = Pattern.compile(keyMap);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            count++;
        }
        Pattern patternRatio = Pattern.compile("\"type\":\"KiteflyRatio\"");
        Matcher matcherRatio = patternRatio.matcher(text);
        while (matcherRatio.find()) {
            count--;
        }
        return count;
    }

    /**
     * 计算上报丢失率
     * 
     * @param context
     *            上下文对象
     */
    static void calculateRatio(final Context context) {
        try {// 兜底保护
            if (!ISNEED) {
                return;
            }
            synchronized (debugLock) {
                if (statistics == null) {
                    statistics = context.getSharedPreferences("KITEFLY_DEBUG_" + CommonUtils.obtainProcessName(context),
                            Context.MODE_PRIVATE);
                }
                // Works from the stored counts, which match the in-memory counters after each
                // commit.
                double preferenceHappen = 0;
                double preferenceReport = 0;
                if (statistics != null) {
                    preferenceHappen = statistics.getInt("happen", 0);
                    preferenceReport = statistics.getInt("report", 0);
                }
                BigDecimal dHappen = new BigDecimal(preferenceHappen);
                BigDecimal dReport = new BigDecimal(preferenceReport);
                Logw.i("FLY_DEBUG", "loss ratio happenValue:" + preferenceHappen);
                Logw.i("FLY_DEBUG", "loss ratio reportValue:" + preferenceReport);
                Logw.i("FLY_DEBUG",
                        "loss ratio unti:" + dReport.divide(dHappen, 5, RoundingMode.HALF_UP).doubleValue());
                // E.g. happen 200 and report 190 give 0.95000 and a ratio of 0.05; more reports
                // than happenings would go negative and is clamped to 0. A stored happen of 0
                // makes divide throw, which is caught below and leaves LOSSRATIO unchanged.
                double ratio = 1.0 - dReport.divide(dHappen, 5, RoundingMode.HALF_UP).doubleValue();
                Logw.i("FLY_DEBUG", "loss ratio:" + (ratio < 0 ? 0.0 : ratio));
                LOSSRATIO = ratio < 0 ? 0.0 : ratio;
            }
        } catch (Throwable e) {
        }
    }

}
