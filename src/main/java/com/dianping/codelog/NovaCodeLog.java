/*
 * Static entry point that routes log calls to the appenders chosen at init from ConfigChecker's
 * codes. init stores the context and extra-info provider once and publishes the appender list;
 * before that, or if no code maps to an appender, every log call returns at once. Each call is
 * tagged with the caller's class name and sent to writeInfo or writeError by level, and a call
 * whose class is a Throwable type takes FileAppender's crash path. Queries and flushes go straight
 * to the FileAppender instance.
 */
package com.dianping.codelog;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.codelog.Appender.Appender;
import com.dianping.codelog.Appender.ConsoleAppender;
import com.dianping.codelog.Appender.FileAppender;
import com.dianping.codelog.Utils.ConfigChecker;
import com.dianping.codelog.Utils.LogLog;
import com.dianping.codelog.Utils.UploadUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovaCodeLog {

    private static final String TAG = NovaCodeLog.class.getSimpleName();
    private static Context context;
    /**
     * Replaced whole by init rather than changed in place, so readers see either the empty list or
     * the complete one.
     */
    private static volatile ArrayList<Appender> appenders = new ArrayList<>();
    private static IExtraLogInfo extraLogInfo;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static IExtraLogInfo getExtraLogInfo() {
        return extraLogInfo;
    }

    /**
     * 异步查询本地日志，并以{@link IQueryLogLisnter}回调日志队列
     * @param listener 队列监听者
     */
    public static void queryLocalLogs(final int level, final IQueryLogLisnter listener) {

        // Each call starts a new thread, so the listener runs off the caller's thread; with a null
        // listener no query is made.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {

                    listener.onQueryResult(FileAppender.getInstance().queryLogs(level));
                }
            }
        }).start();
    }

    /**
     * try to drive log system
     */
    public static void init(Context context, IExtraLogInfo extraLogInfo) {

        // The plain get skips the CAS after startup, and compareAndSet lets only one racing caller
        // through; the flag stays set even when no appender is added, so init never runs twice.
        if (initialized.get()) {
            return;
        }

        if (!initialized.compareAndSet(false, true)) {
            return; // thread racy define.
        }

        NovaCodeLog.context = context;
        NovaCodeLog.extraLogInfo = extraLogInfo;
        ArrayList<Appender> list = new ArrayList<>();
        // 0: console, 1: file; type 2 is accepted but adds no appender
        for (int i = 0; i < ConfigChecker.getLogLevels().length; i++) {
            if (ConfigChecker.getLogLevels()[i] == 0) {
                list.add(ConsoleAppender.getInstance());
            } else if (ConfigChecker.getLogLevels()[i] == 1) {
                list.add(FileAppender.getInstance());
            } else if (ConfigChecker.getLogLevels()[i] != 2) {
                LogLog.logError(TAG, "appender:" + ConfigChecker.getLogLevels()[i] + " is unsupported.");
            }
        }

        if (list.isEmpty()) {
            return;
        }

        for (Appender appender : list) {
            appender.start();
        }
        // Assigned only after every appender has started, so log calls never reach an unstarted
        // appender.
        appenders = list;
    }

    /**
     * 写日志并选择性打印
     *
     * @param level       info or error
     */
    private static void logToAppender(Appender appender, String level, String tag, String msg) {

        if (appender == null) {
            return;
        }
        // A level matching neither configured category is dropped.
        if (ConfigChecker.getNormalCategory().equalsIgnoreCase(level)) {
            appender.writeInfo(level, tag, msg);
        } else if (ConfigChecker.getErrorCategory().equalsIgnoreCase(level)) {
            appender.writeError(level, tag, msg);
        }
    }

    private static void logToFileAppender(FileAppender appender, String level, String tag, String msg, boolean printCrashLog) {

        if (appender == null) {
            return;
        }
        if (ConfigChecker.getNormalCategory().equalsIgnoreCase(level)) {
            appender.writeInfo(level, tag, msg, printCrashLog);
        } else if (ConfigChecker.getErrorCategory().equalsIgnoreCase(level)) {
            appender.writeError(level, tag, msg, printCrashLog);
        }
    }


    public static void logInfo(Class clazz, String msg) {
        logInfo(clazz, "", msg);
    }

    public static void logInfo(Class clazz, String tag, String msg) {
        if (clazz == null) {
            throw new NullPointerException("clazz can not null...");
        }
        log(ConfigChecker.getNormalCategory(), clazz, tag, msg);
    }

    /**
     * Only file appenders get tagged entries, always under the normal category, and the tags skip
     * normalizeTag.
     */
    public static void logWithTags(Class clazz, String[] tags,String msg) {
        if (clazz == null) {
            throw new NullPointerException("clazz can not null...");
        }
        if (appenders == null || appenders.isEmpty()) {
            return;
        }
        for (int i = 0; i < appenders.size(); i++) {
            if (appenders.get(i) instanceof FileAppender) {
                ((FileAppender) (appenders.get(i))).writeWithTags(ConfigChecker.getNormalCategory(),clazz.getName(),tags,msg);
            }
        }
    }

    private static void log(String level, Class clazz, String tag, String msg) {

        if (appenders == null || appenders.isEmpty()) {
            return;
        }
        // True when clazz is Throwable or a subclass; file appenders then get the crash overloads,
        // where an info entry also starts a batch upload.
        boolean printCrashLog = Throwable.class.isAssignableFrom(clazz);
        tag = UploadUtils.normalizeTag(tag);
        for (int i = 0; i < appenders.size(); i++) {

            if (printCrashLog) {
                if (appenders.get(i) instanceof FileAppender) {
                    // The stored type is the class name, plus "::" and the normalized tag when
                    // that is not empty, e.g. "com.Foo::net".
                    logToFileAppender(((FileAppender) (appenders.get(i))), level, TextUtils.isEmpty(tag) ? clazz.getName() : clazz.getName() + "::" + tag, msg, printCrashLog);
                } else {
                    logToAppender(appenders.get(i), level, TextUtils.isEmpty(tag) ? clazz.getName() : clazz.getName() + "::" + tag, msg);
                }
            } else {
                logToAppender(appenders.get(i), level, TextUtils.isEmpty(tag) ? clazz.getName() : clazz.getName() + "::" + tag, msg);
            }
        }
    }

    public static Context getAppContext() {
        // Gives the application context rather than the one passed to init, or null before init.
        return context == null ? null : context.getApplicationContext();
    }

    public static void logError(Class clazz, String msg) {
        logError(clazz, null, msg);
    }

    public static void logError(Class clazz, String tag, String msg) {
        if (clazz == null) {
            throw new NullPointerException("clazz can not null...");
        }
        log(ConfigChecker.getErrorCategory(), clazz, tag, msg);
    }

    /**
     * flush logs manually.
     */
    public static void flushLogs() {
        // Uses the FileAppender instance even when the configured codes did not include the file
        // appender.
        FileAppender.getInstance().flush();
    }

}
