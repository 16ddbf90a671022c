/*
 * Turns a count of seconds into a Chinese duration text of days, hours, minutes and seconds;
 * formatRemainingDuration adds the remaining-time prefix.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

/**
 * 工具类，格式化预约时间
 */

public class BookingTimeUtils {


    public static String formatDuration(long second) {
        StringBuilder sb = new StringBuilder();

        long days = second / 86400;          //转换天数
        second = second % 86400;           //剩余秒数
        long hours = second / 3600;            //转换小时
        second = second % 3600;             //剩余秒数
        long minutes = second / 60;             //转换分钟
        second = second % 60;                //剩余秒数
        // With any days, every unit is printed even when zero; for example 90061 gives 1天1小时1分1秒.
        if (!isZero(days)) { //有天数
            sb.append(days).append("天").append(hours).append("小时").append(minutes).append("分").append(second).append("秒");
        } else {
            // Without days, zero hours and minutes are dropped but seconds always appear: 3605
            // gives 1小时0分5秒, 65 gives 1分5秒 and 0 gives 0秒.
            if (isZero(hours)) { //没有小时
                if (!isZero(minutes)) { //有分钟
                    sb.append(minutes).append("分");
                }
            } else { //有小时
                sb.append(hours).append("小时").append(minutes).append("分");
            }
            sb.append(second).append("秒");
        }

        return sb.toString();
    }

    public static String formatRemainingDuration(long second) {
        String remaining = "剩余";
        return remaining + formatDuration(second);
    }


    /**
     * 判断是否为0
     */
    public static boolean isZero(long number) {
        return number == 0;
    }
}
