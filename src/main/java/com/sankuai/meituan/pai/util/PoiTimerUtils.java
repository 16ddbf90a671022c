/*
 * Keeps three static registries of CountDownTimer objects keyed by int, along with time formatting
 * helpers. Each cancel method stops every timer in one registry and then replaces that registry
 * with a new empty SparseArray. getLeftTimeStr formats a millisecond duration as a countdown
 * string, and getTime formats a timestamp as a clock time.
 */
package com.sankuai.meituan.pai.util;

import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PoiTimerUtils {
        /**
         * These fields are public and non-final, so other code fills them and can reassign them;
         * the cancel methods skip a field that is null.
         */
        public static SparseArray<CountDownTimer> countDownMap = new SparseArray<>();
        public static SparseArray<CountDownTimer> countMapDownMap = new SparseArray<>();
        public static SparseArray<CountDownTimer> countBookDownMap = new SparseArray<>();

        public static void cancelCountMapDownMap() {
        if (null != countMapDownMap) {
            Log.e("TAG", "size :  "+countMapDownMap.size());
            // keyAt(i) walks the entries by index, so the loop visits every stored timer, and null
            // entries are skipped.
            for (int i = 0; i < countMapDownMap.size(); i++) {
                int key = countMapDownMap.keyAt(i);
                CountDownTimer countDownTimer = countMapDownMap.get(key);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
            }
            // The array is replaced rather than cleared, so any code still holding the old array
            // keeps references to the now-cancelled timers.
            countMapDownMap = new SparseArray<>();
        }
    }

    public static void cancelcountBookDownMapTimers() {
        if (null != countBookDownMap) {
            Log.e("TAG", "size :  "+countBookDownMap.size());
            for (int i = 0; i < countBookDownMap.size(); i++) {
                int key = countBookDownMap.keyAt(i);
                CountDownTimer countDownTimer = countBookDownMap.get(key);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
            }
            countBookDownMap = new SparseArray<>();
        }
    }

    public static void cancelcountDownMapTimers() {
        if (null != countDownMap) {
            Log.e("TAG", "size :  "+countDownMap.size());
            for (int i = 0; i < countDownMap.size(); i++) {
                int key = countDownMap.keyAt(i);
                CountDownTimer countDownTimer = countDownMap.get(key);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
            }
            countDownMap = new SparseArray<>();
        }
    }
    //获取剩余时间的格式化字符串
    public static String getLeftTimeStr(long leftTime) {
        String str = "";

        //小时
        long hour = leftTime / 1000 / 60 / 60;

        //分钟
        long minute = leftTime / 1000 / 60 % 60;

        //秒
        long second = leftTime / 1000 % 60;

            if (hour > 0) {
                if (hour < 10) {
                    str += "0" + hour;
                } else {
                    str += hour;
                }

        }

        if (minute < 10) {
            if (hour > 0) {
                str += ":0" + minute;
            } else {
                str += "0" + minute;
            }
        } else {
            if (hour > 0) {
                str += ":" + minute;
            } else {
                str += minute;
            }
        }

        if (second < 10) {
            str += (":0" + second);
        } else {
            str += (":" + second);
        }
        return str;
    }

    /**
     * 根据时间戳获取时间
     *
     * @param time 时间戳
     * @return HH:mm:ss格式的时间
     */
    public static String getTime(long time) {
        // Formats in the device's default time zone, so the same timestamp can read differently on
        // devices in different zones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date(time));
    }
}
