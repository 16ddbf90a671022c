package com.sankuai.meituan.review.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shared between threads.
 */
public class EasyReadDataFormat {

    /**
     * A SimpleDateFormat, which is not thread-safe, behind a lock: the picker names its photos with
     * one from its saving thread.
     */
    public static class SyncSimpleDateFormat {
        private final SimpleDateFormat format;

        public SyncSimpleDateFormat(String pattern) {
            format = new SimpleDateFormat(pattern, Locale.CHINA);
        }

        public synchronized String format(Date date) {
            return format.format(date);
        }
    }
}
