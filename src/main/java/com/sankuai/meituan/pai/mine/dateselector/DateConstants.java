/*
 * Holds shared string constants naming a date selection's type, month, start time and end time.
 */
package com.sankuai.meituan.pai.mine.dateselector;

public class DateConstants {
    public static final String DATE_TYPE = "dateType";
    public static final String DATE_MONTH = "dateMonth";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
}
