/*
 * Formats timestamps as date strings in several patterns, all in the default time zone.
 */
package com.sankuai.meituan.pai.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String timestamp2Date(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        // Input here is in seconds and is converted to milliseconds, so 90 becomes 90,000 ms. The
        // other methods take milliseconds.
        return dateFormat.format(new Date(timestamp * 1000));
    }

    public static String stampToExifFormatDate(long timestamp) {
        String date = "";

        // Puts colons between year, month and day, as EXIF date-time fields do.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        date = format.format(new Date(timestamp));

        return date;
    }

    public static String stampToDate(long lTime) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        res = simpleDateFormat.format(new Date(lTime));
        return res;
    }

    /**
     * 根据时间戳获取时间
     *
     * @param time 时间戳
     * @return MM-dd HH:mm格式的时间
     */
    public static String getMonthAndDay(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        // The long is taken as milliseconds since the epoch, the same as passing a Date.
        return dateFormat.format(time);
    }
}
