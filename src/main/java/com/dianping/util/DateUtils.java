/*
 * Converts between epoch milliseconds, Date, Calendar and display strings, with an adjustable
 * offset so the app can work with a server clock instead of the device clock. Most methods read
 * the device's default time zone through Calendar.getInstance and the static formatters, while
 * getDayStart uses a fixed UTC+8 offset instead. syncServerTime parses an HTTP Date header and
 * stores the server-minus-device difference in serverTimeOffset, which getServerTimeMillis and
 * getServerTimeOffset then read; until a sync succeeds that offset is zero. The relative
 * formatters compare a date with today's local midnight to choose between a clock time, a day
 * label or a short date.
 */
package com.dianping.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Dates earlier than this instant count as invalid in formatSmartDate, formatRelativeShortDate
     * and formatRelativeDateTime, which return an empty string for them.
     */
    public static final long MIN_VALID_TIME_MILLIS = 1044028800000L;
    /**
     * syncServerTime ignores any parsed header date earlier than this, so such a value never
     * changes the offset.
     */
    public static final long MIN_SERVER_TIME_MILLIS = 1298908800000L;
    public static final long MILLIS_PER_SECOND = 1000;
    /**
     * Each unit builds on the one before it: a minute is 60,000 ms, an hour 3,600,000 ms and a day
     * 86,400,000 ms, the same value formatRelativeShortDate writes as a literal.
     */
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    public static final long MILLIS_PER_HALF_DAY = MILLIS_PER_HOUR * 12;
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    private static final String TODAY_TEXT = "今天";
    private static final String YESTERDAY_TEXT = "昨天";
    private static final String YEAR_UNIT = "年";
    private static final String MONTH_UNIT = "月";
    private static final String DAY_UNIT = "日";
    private static final String DAY_SUFFIX = "天";
    private static final String HOUR_UNIT = "时";
    private static final String MINUTE_UNIT = "分";
    private static final String SECOND_UNIT = "秒";
    private static final String NO_UPDATE_TEXT = "上次没有更新";
    private static final String DATE_SEPARATOR = "-";
    private static final String TIME_SEPARATOR = ":";

    /**
     * Each pattern is held in one shared instance and formats in the device's default time zone;
     * the fixed locale keeps the output from following the device language.
     */
    private static final DateFormat SHORT_MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd", Locale.US); // 02-19
    private static final DateFormat SHORT_YEAR_DATE_FORMAT = new SimpleDateFormat("yy-MM-dd", Locale.US); // 10-02-19
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US); // 13:20
    private static final DateFormat MONTH_DAY_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.US); // 02-19 08:20
    private static final DateFormat YEAR_DAY_TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.US); // 10-02-19 09:20

    /**
     * Milliseconds added to the device clock to get server time; it starts at zero and only
     * syncServerTime writes it.
     */
    private static long serverTimeOffset = 0L;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-d", Locale.US);
    /**
     * Used by parseDateTime; the single-letter M and d accept a month or day with or without a
     * leading zero, and HH expects a 24-hour clock.
     */
    private static final SimpleDateFormat FULL_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US);
    /**
     * Used by parseDate, which needs a four-digit year, two-digit month and two-digit day.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * 通过服务器时间调整后的时间，也就是手机时间加上服务器时间的差值后的时间。
     * 更多详情参见 {@link #syncServerTime}。
     *
     * @return 调整后的时间，单位 ms。
     */
    public static long getServerTimeMillis() {
        // A positive offset means the server was ahead at the last sync; e.g. a device reading of
        // 1,000,000 with offset 5,000 returns 1,005,000.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * 格式化时间，获得当时零点时间
     */
    public static long getDayStart(long time) {
        // 强制加到东八时区，再按天取整
        time += 8 * 3600 * 1000;
        // The remainder is the milliseconds since midnight in UTC+8, so subtracting it floors to
        // that midnight whatever the device zone is; e.g. 16:00 UTC becomes 00:00 of the next day
        // after the shift, diff is 0, and shifting back returns the same 16:00 UTC instant.
        long diff = time % (24 * 3600 * 1000);
        time -= diff;
        // 加到东八时区，再调整回来
        time -= 8 * 3600 * 1000;
        return time;
    }

    /**
     * 在给定时间基础上增加或减去指定的天数。天数可以为负数。
     *
     * @param time 基本时间，单位 ms。
     * @param day  要增减的天数。
     * @return 增减天数后的时间，单位 ms。
     */
    public static long addDays(long time, int day) {
        // The calendar is rebuilt from year, month and day only, so the result is local midnight
        // of the shifted day and not the input time plus whole days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int theDay = calendar.get(Calendar.DAY_OF_MONTH);

        // clear() zeroes hour, minute, second and millisecond before the date fields are put back.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, theDay);

        // Calendar.add carries into the next month and year, e.g. adding 1 to the 31st of a 31-day
        // month gives the 1st of the next month; a negative count moves backwards the same way.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    /**
     * 根据秒数获取“X小时Y分钟”形式的时间表述，为 0 的部分不输出
     *
     * @param time 单位秒
     * @return String
     */
    public static String formatHoursMinutes(int time) {
        String result = "";
        // Zero or negative input gives an empty string, and seconds under a full minute are
        // dropped; e.g. 3,725 gives 1 hour and 2 minutes, while 3,600 gives only the hour part.
        if (time > 0) {
            int hours = time / 60 / 60;
            int min = (time / 60) % 60;
            if (hours > 0) {
                result += (hours + "小时");
            }
            if (min > 0) {
                result += (min + "分钟");
            }
        }

        return result;
    }

    /**
     * 大于等于hour小时展示大于hour小时，否则按分钟展示
     */
    public static String formatAtLeastHours(int time, int hour) {
        String result = "";
        // Negative time gives an empty string; e.g. with hour 2, an input of 7,200 gives the
        // more-than-2-hours text, while 7,199 goes to formatMinutes and shows 119 minutes.
        if (time >= 0) {
            int realHour = time / 60 / 60;
            if (realHour >= hour) {
                result += "大于" + hour + "小时";
            } else {
                result = formatMinutes(time);
            }
        }
        return result;
    }

    /**
     * 按指定格式和时区格式化毫秒时间，使用默认的显示语言
     *
     * @param time     时间，单位 ms
     * @param format   格式字符串
     * @param timeZone 要显示的时区 ID
     * @return 格式化后的时间
     */
    public static String formatTimeInZone(long time, String format, String timeZone) {
        SimpleDateFormat mSdf;

        // Locale.Category is only available from Android O, so older releases use the plain
        // default locale; a new formatter is built on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mSdf = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            mSdf = new SimpleDateFormat(format, Locale.getDefault());
        }

        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
        // formats as GMT.
        mSdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return mSdf.format(time);
    }

    public static String formatClock(Calendar calendar) {
        // HOUR_OF_DAY is the 0-23 field, so the result uses a 24-hour clock.
        return formatClockTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * 智能格式化日期。
     * <p/>
     * 如果当天，显示 11:30<br>
     * 如果当年，显示 11-30<br>
     * 如果不是当年（跨年），显示 10-08-09<br>
     *
     * @param date 日期
     * @return String
     */
    public static String formatSmartDate(Date date) {
        String smartDate = "";
        // A null or too-early date returns before any Calendar is built.
        if (date == null || date.getTime() < MIN_VALID_TIME_MILLIS) {
            return smartDate;
        }

        Calendar orderTime = Calendar.getInstance();
        orderTime.setTime(date);

        Calendar nowTime = Calendar.getInstance();

        // Same day means equal year, month and day of month in the device zone; another day in the
        // current year shows month-day, and any other year, past or future, shows the date with a
        // two-digit year.
        if (nowTime.get(Calendar.YEAR) == orderTime.get(Calendar.YEAR)
                && nowTime.get(Calendar.MONTH) == orderTime.get(Calendar.MONTH)
                && nowTime.get(Calendar.DAY_OF_MONTH) == orderTime.get(Calendar.DAY_OF_MONTH)) {
            smartDate = TIME_FORMAT.format(date);
        } else if (nowTime.get(Calendar.YEAR) == orderTime.get(Calendar.YEAR)) {
            smartDate = SHORT_MONTH_DAY_FORMAT.format(date);
        } else {
            smartDate = SHORT_YEAR_DATE_FORMAT.format(date);
        }

        return smartDate;
    }

    /**
     * 格式化时间，time为UTC时间，timeZone为要显示的当地时间
     */
    public static String formatDateInZone(Date time, String formatString, String timezone) {
        SimpleDateFormat mSdf;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mSdf = new SimpleDateFormat(formatString, Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            mSdf = new SimpleDateFormat(formatString, Locale.getDefault());
        }

        // 设置输出时间为要显示的地点时间
        mSdf.setTimeZone(TimeZone.getTimeZone(timezone));

        return mSdf.format(time);
    }

    /**
     * 根据 HTTP Response Header 当中的 Date 时间同步服务器时间。
     *
     * @param date HTTP Response 里面的 Date 头信息，格式为 <code>EEE, dd MMM yyyy HH:mm:ss zzz</code>，
     *             例如 <code>Tue, 15 Mar 2011 08:04:54 GMT</code>。
     */
    public static void syncServerTime(String date) {
        try {
            // Locale.US is needed because the header's day and month names are English; a null
            // string throws inside the try and is ignored like a parse failure.
            Date serverDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date.trim());
            if (serverDate.getTime() >= MIN_SERVER_TIME_MILLIS) {
                // The offset is fixed when the header is parsed, e.g. a server time 10,000 ms
                // ahead of the device stores +10,000, and getServerTimeMillis then adds ten
                // seconds to the device clock.
                serverTimeOffset = serverDate.getTime() - System.currentTimeMillis();
            }
        } catch (Exception | Error e) {
            // do nothing
        }
    }

    public static boolean isNowBetween(String fromTime, String toTime) {
        // Passing null leaves the parser in the device's default time zone.
        return isNowBetweenInZone(fromTime, toTime, null);
    }

    public static boolean isNowBetweenInZone(String fromTime, String toTime, TimeZone timeZone) {
        SimpleDateFormat sdf;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }

        try {
            Date from = sdf.parse(fromTime);
            Date to = sdf.parse(toTime);
            Date now = new Date();
            // Both ends are excluded: if now equals from or to the result is false, and if from is
            // later than to no time can match.
            if (now.after(from) && now.before(to)) return true;
        } catch (ParseException e) {
            // 解析失败视为不在区间内
        }

        return false;
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            throw new IllegalArgumentException("The date must not be null");
        } else {
            // ERA is compared so that the same year number in different eras does not match; YEAR
            // plus DAY_OF_YEAR then picks out one calendar day in each Calendar's own zone.
            return first.get(Calendar.ERA) == second.get(Calendar.ERA) && first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * 判断两个日期是否属于同一天
     *
     * @param first  Date
     * @param second Date
     * @return boolean
     */
    public static boolean isSameDayOfDates(Date first, Date second) {
        // Both dates are read in the device default zone, so two instants match when they fall on
        // the same local calendar day.
        if (first != null && second != null) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(first);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(second);
            return isSameDay(c1, c2);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    public static boolean isWithinDays(Date start, Date end, int days) {
        long startTime = start.getTime();
        long endTime = end.getTime();
        // The gap must be positive and strictly shorter than days times 86,400,000 ms; e.g. with
        // days 1, an end 23 hours after start is true, exactly 24 hours is false, and equal or
        // reversed dates are false. The 24L literal keeps the product in long arithmetic.
        return startTime < endTime && endTime - startTime < days * 24L * 3600L * 1000L;
    }

    /**
     * 把毫秒数拆分成天时分秒，返回数组大小为4, 从左到右分别表示天，时，分，秒，如果返回null表示时间为负数
     */
    public static long[] splitDuration(Long mills) {
        long[] times;
        // Comparing the Long unboxes it, so a null argument throws NullPointerException.
        if (mills < 0) {
            return null;
        }
        times = new long[4];

        // Each field is the remainder left by the larger unit; e.g. 90,061,000 ms gives 1 day, 1
        // hour, 1 minute and 1 second, and leftover milliseconds are dropped.
        long days = mills / (1000 * 60 * 60 * 24);
        long hours = (mills % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mills % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mills % (1000 * 60)) / 1000;
        times[0] = days;
        times[1] = hours;
        times[2] = minutes;
        times[3] = seconds;

        return times;
    }

    /**
     * 获得下一天的开始时间（默认凌晨）
     */
    public static long getNextDayStart() {
        Calendar calendar = Calendar.getInstance();
        // A lenient Calendar accepts hour 24 and rolls it into 00:00 of the following day in the
        // device zone.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 根据秒数获取分钟描述，例如0表示 ""，60 表示“1分钟”，不足一分钟的部分舍去
     *
     * @param min 秒数
     * @return String
     */
    public static String formatMinutes(int min) {
        int minute;
        String result = "";
        // Negative or sub-minute input gives an empty string; e.g. 119 seconds gives 1 minute.
        if (min > 0) {
            minute = min / 60;

            if (minute > 0) {
                result += (minute + "分钟");
            }
        }

        return result;
    }

    /**
     * 根据小时、分钟得到 HH:mm 形式的时间，例如“10:40”
     */
    public static String formatClockTime(int hour, int minute) {
        // %02d pads single digits, e.g. 9 and 5 give 09:05; values of 100 or more are kept in
        // full.
        return String.format("%02d", hour) + TIME_SEPARATOR + String.format("%02d", minute);
    }

    /**
     * 转换为“MM月dd日”形式的日期描述
     *
     * @param calendar Calendar
     * @return String
     */
    public static String formatMonthDayChinese(Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the +1.
        return String.format("%02d", calendar.get(Calendar.MONTH) + 1) + MONTH_UNIT
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + DAY_UNIT;
    }

    /**
     * 获取输入时间与现在时间的相对时间描述，如：“13:30”，“昨天 13:30”，“前天 13:30”，
     * “07-13”，“16-09-06”。
     */
    public static String formatRelativeShortDate(Date date) {
        String displayDate = "";
        if (date == null || date.getTime() < MIN_VALID_TIME_MILLIS) {
            return displayDate;
        }

        // 当天零点
        Calendar today = Calendar.getInstance();
        // Today's local midnight is the reference, and each branch below tests a 24-hour band
        // measured from it; e.g. a time 30 hours before midnight lands in the band from 48 to 24
        // hours back and gets the day-before-yesterday label.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long nowTime = today.getTimeInMillis();
        long timeLong = date.getTime();

        // Any time from tomorrow's midnight on gets a date with a two-digit year, even within the
        // current year.
        if (timeLong >= nowTime + 86400000L) {  // 明天以后
            displayDate = SHORT_YEAR_DATE_FORMAT.format(date); // 10-02-19
        } else if (timeLong >= nowTime) { // 今天
            displayDate = TIME_FORMAT.format(date); //12:25
        } else if (timeLong >= nowTime - 86400000L) { // 昨天
            displayDate = YESTERDAY_TEXT + " " + TIME_FORMAT.format(date);
        } else if (timeLong >= nowTime - 2 * 86400000L) { // 前天
            displayDate = "前天 " + TIME_FORMAT.format(date);
        } else {
            // The year is read before today is reused to hold the date's own time; nowTime already
            // keeps the midnight value, so overwriting today is harmless.
            int currentYear = today.get(Calendar.YEAR);
            today.setTimeInMillis(timeLong);
            int dateYear = today.get(Calendar.YEAR);

            if (currentYear == dateYear) { //今年
                displayDate = SHORT_MONTH_DAY_FORMAT.format(date); // 02-19
            } else { // 去年
                displayDate = SHORT_YEAR_DATE_FORMAT.format(date); // 10-02-19
            }
        }

        return displayDate;
    }

    public static Calendar getDayCalendar(long time) {
        // Returns local midnight of the day containing time, as a Calendar.
        return toDayCalendar(new Date(time));
    }

    /**
     * 解析时间字符串，格式为yyyy-M-d HH:mm<br>
     * 如果解析错误将会取当前时间
     *
     * @param timeStr String
     * @return Date
     */
    public static Date parseDateTime(String timeStr) {
        Date date;

        try {
            date = FULL_DATE_TIME_FORMAT.parse(timeStr);
        } catch (ParseException e) {
            date = new Date();
        }

        return date;
    }

    /**
     * 获取调整后的服务器和手机时间毫秒差。
     *
     * @return 时间毫秒差
     */
    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * 去除时间中的时分秒，获取当天零点的时间
     *
     * @param time 时间
     * @return 修正后的时间
     */
    public static long truncateToDayMillis(long time) {
        // Same steps as toDayCalendar but returns milliseconds: clear() drops the time fields and
        // only year, month and day are set back, leaving local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(startYear, startMonth, startDay);
        return calendar.getTimeInMillis();
    }

    private static String padZero(int value) {
        return value < 10 ? ("0" + value) : ("" + value);
    }

    public static String formatMonthDayFromFields(int month, int day) {
        // month is zero-based as Calendar.MONTH gives it, while day is used as is; e.g. 0 and 7
        // give 01-07.
        return String.format("%02d", month + 1) + DATE_SEPARATOR + String.format("%02d", day);
    }

    /**
     * 获得输入时间与现在时间的相对时间描述，如：“11:00”，“昨天 11:00”，“02-07 11:00”，“10-02-07 11:00”
     *
     * @param date 时间
     * @return 相对时间文字
     */
    public static String formatRelativeDateTime(Date date) {
        String displayDate = "";
        if (date == null || date.getTime() < MIN_VALID_TIME_MILLIS) {
            return displayDate;
        }

        // 当天零点
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long nowTime = today.getTimeInMillis();
        long timeLong = date.getTime();

        // Same bands as formatRelativeShortDate, but dates outside the three recent days also
        // carry HH:mm.
        if (timeLong >= nowTime + MILLIS_PER_DAY) {  // 明天以后
            displayDate = YEAR_DAY_TIME_FORMAT.format(date); // 10-02-09 12:25
        } else if (timeLong >= nowTime) { // 今天
            displayDate = TIME_FORMAT.format(date); // 12:25
        } else if (timeLong >= nowTime - MILLIS_PER_DAY) { // 昨天
            displayDate = YESTERDAY_TEXT + " " + TIME_FORMAT.format(date);
        } else if (timeLong >= nowTime - 2 * MILLIS_PER_DAY) { // 前天
            displayDate = "前天 " + TIME_FORMAT.format(date);
        } else {
            int currentYear = today.get(Calendar.YEAR);
            today.setTimeInMillis(timeLong);
            int dateYear = today.get(Calendar.YEAR);

            if (currentYear == dateYear) { //今年
                displayDate = MONTH_DAY_TIME_FORMAT.format(date); // 02-19 12:25
            } else { // 去年
                displayDate = YEAR_DAY_TIME_FORMAT.format(date); // 10-02-09 12:25
            }
        }

        return displayDate;
    }

    /**
     * 根据格式为 yyyy-MM-dd 的时间字符串解析日期，解析错误将会取当前时间
     *
     * @param dateStr String
     * @return Date
     */
    public static Date parseDate(String dateStr) {
        Date date;

        try {
            date = ISO_DATE_FORMAT.parse(dateStr);
        } catch (ParseException e) {
            date = new Date();
        }

        return date;
    }

    /**
     * 将秒级时间戳格式化成 yyyy.MM.dd,例如：1992.01.02
     */
    public static String formatDotDate(long time) {
        StringBuilder buffer = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds before the local date fields
        // are read; MONTH % 12 + 1 maps the zero-based month 0-11 to 1-12.
        calendar.setTimeInMillis(time * 1000);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) % 12 + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        buffer.append(year).append(".").append(padZero(month)).append(".").append(padZero(day));
        return buffer.toString();
    }

    public static Calendar getTodayCalendar() {
        // Local midnight of the current day in the device zone.
        return toDayCalendar(new Date());
    }

    /**
     * 获取只保留年、月、日的 Calendar，时间部分均被清除。
     *
     * @param date Date
     * @return Calendar
     */
    private static Calendar toDayCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 提前处理掉日、月、年后的多余信息
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int theDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        // set(year, month, day) leaves hour, minute, second and millisecond at the zero that
        // clear() gave them.
        calendar.set(year, month, theDay);

        return calendar;
    }

    /**
     * 获取时间戳（单位秒）
     */
    public static long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 格式化 HH:mm:ss 显示
     */
    public static String formatElapsedHms(long elapsed) {
        // elapsed is in seconds and hours do not wrap at 24; e.g. 90,061 gives 25:01:01.
        long h = elapsed / 3600;
        long m = (elapsed % 3600) / 60;
        long s = (elapsed % 3600) % 60;

        return (h < 10 ? "0" + h : "" + h) + ":" + (m < 10 ? "0" + m : "" + m) + ":"
                + (s < 10 ? "0" + s : "" + s);
    }

    /**
     * 格式化 HH:mm:ss 或 mm:ss 显示
     */
    public static String formatElapsedShort(long elapsed) {
        // Under one hour only minutes and seconds are shown, e.g. 125 gives 02:05.
        if (elapsed >= 60 * 60) {
            return formatElapsedHms(elapsed);
        } else {
            long m = (elapsed % 3600) / 60;
            long s = (elapsed % 3600) % 60;

            return (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
        }
    }

    /**
     * 中文格式,例 3661 -> 01时01分01秒，1 -> 00分01秒
     */
    public static String formatChineseDuration(long elapsed) {
        long h = elapsed / 3600;
        long m = (elapsed % 3600) / 60;
        long s = (elapsed % 3600) % 60;
        String strH = h < 10 ? "0" + h : "" + h;
        String strM = m < 10 ? "0" + m : "" + m;
        String strS = s < 10 ? "0" + s : "" + s;
        // The hour part is left out only when it prints as 00, that is for input below 3,600
        // seconds.
        return strH.equals("00") ? (strM + "分" + strS + "秒") :
                (strH + "时" + strM + "分" + strS + "秒");
    }

}
