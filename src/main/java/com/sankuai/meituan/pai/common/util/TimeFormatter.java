package com.sankuai.meituan.pai.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the app shows them.
 */
public class TimeFormatter {

    /** Now, as "yyyy-MM-dd HH:mm". */
    public static String getCurrentTime() {
        return format(System.currentTimeMillis());
    }

    /** The given time (milliseconds since the epoch), as "yyyy-MM-dd HH:mm". */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
