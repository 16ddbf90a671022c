/*
 * Formats epoch-millisecond timestamps as date strings at three levels of detail and computes the
 * time left on a countdown. The public constants are millisecond durations, each built from the
 * one before it.
 */
package com.sankuai.meituan.pai.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
    private static final String DAY = "日";
    private static final String DAY_ANOTHER = "天";
    private static final String HOUR = "时";
    private static final String MINUTE = "分";
    private static final String SECOND = "秒";
    private static final String YEAR = "年";
    private static final String MONTH = "月";
    private static final String TODAY = "今天";
    private static final String YESTERDAY = "昨天";

    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long HALF_DAY = 12 * ONE_HOUR;
    /**
     * 2 × 12 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long ONE_DAY = 2 * HALF_DAY;

    public static String getFormatTime(long time) {
        Date date = new Date(time);
        // A formatter is built on each call, so calls never share a SimpleDateFormat, which is not
        // thread-safe. It uses the default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return simpleDateFormat.format(date);
    }
    public static String getFormatTimeByHHmm(long time) {
        Date date = new Date(time);
        // The pattern puts two spaces between the date and the time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        return simpleDateFormat.format(date);
    }

    public static long getLeftTime(long mStartTime, long mCountDown) {
        long mCurrentTime = System.currentTimeMillis();
        // The countdown ends at start plus duration, and the result is clamped at zero. With start
        // 1,000 and countdown 5,000, now 4,000 gives 2,000 and now 7,000 gives 0.
        long mEndTime = mStartTime + mCountDown;
        if (mCurrentTime >= mEndTime) {
            return 0;
        } else {
            return mEndTime - mCurrentTime;
        }
    }

    public static String getTakePhotoTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }



}
