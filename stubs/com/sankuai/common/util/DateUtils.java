// Stand-in for the common util library's date helpers: the start of today, in the device's time
// zone.
package com.sankuai.common.util;

import java.util.Calendar;

public final class DateUtils {

    private DateUtils() {
    }

    public static Calendar getTodayStart() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }
}
