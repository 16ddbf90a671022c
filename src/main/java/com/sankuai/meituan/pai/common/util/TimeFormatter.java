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
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
