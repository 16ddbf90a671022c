/*
 * Checks that the instant at exactly midnight of the current day counts as today for both relative
 * formatters, so each shows only the time, "00:00", with the milliseconds cleared as well so no
 * fraction of a second remains.
 */
package com.dianping.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {

    @Test
    public void aDateAtMidnightTodayIsShownAsToday() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        assertEquals("00:00", DateUtils.formatRelativeShortDate(midnight.getTime()));
        assertEquals("00:00", DateUtils.formatRelativeDateTime(midnight.getTime()));
    }
}
