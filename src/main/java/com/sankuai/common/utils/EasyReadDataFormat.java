package com.sankuai.common.utils;

import android.content.Context;

import com.meituan.android.common.utils.R;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Easy Reading DataFormat Helper.
 */
public class EasyReadDataFormat {
    /**
     * Each SimpleDateFormat is wrapped in SyncSimpleDateFormat, because the instances below are
     * shared static fields and SimpleDateFormat keeps mutable state while it formats or parses.
     */
    public static final SyncSimpleDateFormat WEEKDAY_FORMAT = new SyncSimpleDateFormat("EEEE", Locale.CHINA);
    public static final SyncSimpleDateFormat DATE_FORMAT = new SyncSimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SyncSimpleDateFormat MONTH_FORMAT = new SyncSimpleDateFormat("yyyy-MM", Locale.CHINA);
    public static final SyncSimpleDateFormat TIME_FORMAT = new SyncSimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SyncSimpleDateFormat MONTH_DAY_FORMAT = new SyncSimpleDateFormat("MM-dd", Locale.CHINA);
    public static final SyncSimpleDateFormat DOT_MONTH_DAY_FORMAT = new SyncSimpleDateFormat("MM.dd", Locale.CHINA);
    public static final SyncSimpleDateFormat SHORT_WEEKDAY_FORMAT = new SyncSimpleDateFormat("E", Locale.CHINA);
    public static final SyncSimpleDateFormat COMPACT_DATE_FORMAT = new SyncSimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static final SyncSimpleDateFormat DATE_TIME_FORMAT = new SyncSimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * This is 86,400,000, which still fits in an int, so the int product does not overflow before
     * it is widened to long.
     */
    public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    public static float toDecimalValue(int number) {
        float value;
        if (number >= 100) {
            // Integer division keeps the hundreds and above, and the tens digit becomes one tenth;
            // the units digit is dropped. For example, 456 gives 4 + 5 * 0.1 = 4.5. Values below
            // 100, including negatives, are returned unchanged, so 45 gives 45.0.
            value = (float) (number / 100 + number % 100 / 10 * 0.1);
        } else {
            value = number;
        }
        return value;
    }

    public static String formatDuration(int min, Context context) {
        // Under 60 gives minutes only, whole hours give hours only, and anything else gives both.
        // For example, 135 gives 2 hours and 15 minutes.
        return min < 60 ? String.format("%d" + context.getString(R.string.commonutil_min), min)
                : (min % 60) > 0 ? String.format("%d" + context.getString(R.string.commonutil_hr)
                         + "%d" + context.getString(R.string.commonutil_min), min / 60,
                        (min % 60)) : String.format("%d" + context.getString(R.string.commonutil_hr), min / 60);
    }

    public static String formatCents(long cents) {
        return StringUtils.formatNumber(cents / 100.f);
    }

    /**
     * 格式化相对日期，返回格式化后的字符串
     * @param millis
     *          要格式化的日期毫秒表示
     * @return
     */
    public static String formatRelativeDay(long millis, Context context) {
        long today = getToday().getTimeInMillis();
        // Today, tomorrow and the day after only match when each day in the default time zone is
        // exactly 24 hours long.
        long tomorrow = today + MILLIS_PER_DAY;
        long aftertomorrow = tomorrow + MILLIS_PER_DAY;
        long dateBase = startOfDay(millis).getTimeInMillis();

        if (dateBase == today) {
            return context.getString(R.string.commonutil_today);
        } else if (dateBase == tomorrow) {
            return context.getString(R.string.commonutil_tomorrow);
        } else if (dateBase == aftertomorrow) {
            return context.getString(R.string.commonutil_aftertomorrow);
        }

        // Past dates and dates more than two days ahead are shown as MM-dd, without the year.
        return MONTH_DAY_FORMAT.formatMillis(dateBase);
    }

    public static Calendar getToday() {
        return startOfDay(new Date());
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // clear() zeroes the hour, minute, second and millisecond, so any two instants on the same
        // calendar day give equal millis.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public static Calendar startOfDay(long millis) {
        return startOfDay(new Date(millis));
    }

    /* 和formatRelativeDay() 类似，只是适用于跨一周的情况 */
    public static String formatRelativeDayWithWeek(long millis, Context context) {
        long today = getToday().getTimeInMillis();
        long tomorrow = today + MILLIS_PER_DAY;
        long aftertomorrow = tomorrow + MILLIS_PER_DAY;
        long dateBase = startOfDay(millis).getTimeInMillis();
        String result;
        if (dateBase == today) {
            result = context.getString(R.string.commonutil_today);
        } else if (dateBase == tomorrow) {
            result = context.getString(R.string.commonutil_tomorrow);
        } else if (dateBase == aftertomorrow) {
            result = context.getString(R.string.commonutil_aftertomorrow);
        } else {
        //"周六"格式
            String week = SHORT_WEEKDAY_FORMAT.formatMillis(dateBase);
            // Only the last character of the short weekday name is kept, so the commonutil_zhou
            // prefix is never doubled, whatever prefix the platform's short name carries.
            result = context.getString(R.string.commonutil_zhou)
                    + week.substring(week.length() - 1);
        }
        return result;
    }

    /**
     *  用来同步访问的类
     */
    public static class SyncSimpleDateFormat {
        private SimpleDateFormat dateFormat = null;

        /**
         * This constructor uses the default locale, unlike the shared instances, which fix
         * Locale.CHINA.
         */
        public SyncSimpleDateFormat(String format) {
            dateFormat = new SimpleDateFormat(format);
        }

        public SyncSimpleDateFormat(String format, Locale locale) {
            dateFormat = new SimpleDateFormat(format, locale);
        }

        /**
         * 格式化日期，返回格式化后的字符串
         * @param millis
         *          要格式化的日期毫秒表示
         * @return
         */
        public synchronized String formatMillis(long millis) {
            return dateFormat.format(millis);
        }

        /**
         * 格式化日期，返回格式化后的字符串
         * @param date
         *          要格式化的日期
         * @return
         */
        public synchronized String formatDate(Date date) {
            return dateFormat.format(date);
        }

        /**
         * 格式化日期，返回格式化后的字符串
         * @param date the time value to be formatted into a time string.
         * @param appendTo the string buffer for the returning time string.
         * @param pos keeps track on the position of the field within the returned string.
         * @return the string buffer passed in as {@code appendTo}, with formatted
         *         text appended.
         */
        public synchronized StringBuffer formatTo(Object date, StringBuffer appendTo,
                FieldPosition pos) {
            // As with Format.format, the object must be a Date or a Number.
            return dateFormat.format(date, appendTo, pos);
        }

        /**
         * 格式化日期，返回格式化后的字符串
         * @param date the time value to be formatted into a time string.
         * @param appendTo the string buffer for the returning time string.
         * @param pos keeps track on the position of the field within the returned string.
         * @return the string buffer passed in as {@code appendTo}, with formatted
         *         text appended.
         */
        public synchronized StringBuffer formatTo(Date date, StringBuffer appendTo, FieldPosition pos) {
            return dateFormat.format(date, appendTo, pos);
        }

        /**
         * 解析日期，返回解析后的日期
         * @param string
         *          日期字符串
         * @return
         * @throws ParseException
         */
        public synchronized Date parse(String string) throws ParseException {
            // Text after a valid leading date is ignored, and ParseException is thrown only when
            // the start cannot be parsed.
            return dateFormat.parse(string);
        }
    }
}
