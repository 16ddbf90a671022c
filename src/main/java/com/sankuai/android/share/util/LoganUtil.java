/*
 * Writes share log lines through Logan.a, putting a tag and "--" before the message. Any Throwable
 * is caught and dropped, so logging never throws to the caller.
 */
package com.sankuai.android.share.util;

import com.dianping.networklog.Logan;

public class LoganUtil {
    /**
     * Tag used by log(); logWithTag() lets the caller supply a different one in its place.
     */
    private static final String TAG = "share-logan-tag";

    /**
     * Logan日志写入封装
     *
     * @param msg
     */
    public static void log(String msg) {
        try {
            Logan.a(TAG + "--" + msg, 3);
        } catch (Throwable e1) {
        }
    }

    /**
     * Logan日志写入封装
     *
     * @param tag 区分标签
     * @param msg 输出信息
     */
    public static void logWithTag(String tag, String msg) {
        try {
            Logan.a(tag + "--" + msg, 3);
        } catch (Throwable e1) {
        }
    }
}
