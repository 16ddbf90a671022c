/*
 * Decides for each crash whether a handler may report it, allowing at most five reports per crash
 * type within a one-day window. The counters and the window start are stored in a private
 * SharedPreferences file named after the handler, so handlers with different names are limited
 * separately. Each call also stores a diagnostic tag in the handler's thread-local message, which
 * the manager can later extend.
 */
package com.meituan.snare;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 收集策略：
 * 1、每种错误类型单独计数
 * 2、一个上报周期（一天）之内，每种错误类型最多上报maxReportCount次
 * 3、距离周期开始超过一天之后，新一轮上报周期开始
 */

public class DefaultStrategy implements Strategy {

    private static final int maxReportCount = 5;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private static final long resetIntervalMillis = 24 * 60 * 60 * 1000;
    private static final String prefsPrefix = "snareStrategy";

    private static final String javaCrashCountKey = "java_crash_report_count";
    private static final String jniCrashCountKey = "jni_crash_report_count";
    private static final String anrCrashCountKey = "anr_crash_report_count";

    /**
     * 根据错误类型取得对应的上报计数键，未知类型返回null
     */
    private static String getCountKey(int type) {
        // Types 1, 2 and 3 select the Java, JNI and ANR counters. Any other type leaves null, and
        // shouldReport then refuses to report.
        String countKey = null;
        switch (type) {
            case 1:
                countKey = javaCrashCountKey;
                break;
            case 2:
                countKey = jniCrashCountKey;
                break;
            case 3:
                countKey = anrCrashCountKey;
                break;
        }
        return countKey;
    }

    /**
     * Synchronized on this instance so the read, increment and commit of a counter cannot
     * interleave when handlers share one strategy.
     */
    @Override
    public synchronized boolean shouldReport(int type, Thread thread, Throwable throwable, @NonNull ExceptionHandler handler) {

        //通过ThreadLocal记录下线程消息
        StringBuilder tag = new StringBuilder();

        try {
            tag.append("type:").append(type).append(";");

            // The file name is the prefix, an underscore and the handler name; a handler named
            // main uses snareStrategy_main.
            SharedPreferences preferences = handler.getContext().getSharedPreferences(prefsPrefix + "_" + handler.getName(), Context.MODE_PRIVATE);
            String countKey = getCountKey(type);
            if (TextUtils.isEmpty(countKey)) {
                return false;
            }

            long currentTimeMillis = System.currentTimeMillis();
            long baseRepotTime = preferences.getLong("baseCrashReportTime", 0);//默认值是0，所以逻辑中看起来有时候>resetTimeMilis,并不一定是bug
            long intervalRepotTime = currentTimeMillis - baseRepotTime;
            int count = preferences.getInt(countKey, 0);//上报次数

            SharedPreferences.Editor editor = preferences.edit();

            tag.append("time:").append(intervalRepotTime).append(";")
                    .append("count:").append(count).append(";")
                    .append("handler:").append(handler.getName()).append("[").append(handler).append("]").append(";");

            //如果没有收集过错误消息，或者上次收集已经超过一天，重置收集记录，进入新的一轮上报周期
            if (intervalRepotTime <= 0 || intervalRepotTime >= resetIntervalMillis) {
                editor.putLong("baseCrashReportTime", currentTimeMillis);
                editor.putInt(javaCrashCountKey, 0);
                editor.putInt(jniCrashCountKey, 0);
                editor.putInt(anrCrashCountKey, 0);
                editor.putInt(countKey, 1);

                return editor.commit();
            } else {//如果上次收集错误消息距离现在还不到一天（新鲜期之内），需要判断当前周期之内已收集次数，如果大于等于最大允许记录数目，则不再做记录
                // With a stored count of 4, the call stores 5 and reports. The next call reads 5,
                // which is not below 5, and returns false without writing anything.
                if (count < maxReportCount) {
                    count = count + 1;
                    editor.putInt(countKey, count);
                    return editor.commit();
                } else {
                    return false;
                }
            }
        }finally {
            // Runs on every return path, so the tag describes this call. Unknown types get only
            // the type part.
            handler.threadMessage.set(tag.toString());
        }
    }
}
