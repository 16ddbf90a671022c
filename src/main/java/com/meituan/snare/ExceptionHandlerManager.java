/*
 * Keeps a static list of registered handlers. On the first registration it installs Java and JNI
 * exception catchers, which call notify with type 1 or 2. For each caught throwable, notify
 * renders the stack trace, copies the handler list under LOCK, and increments a persistent
 * per-type counter. It then creates one random GUID shared by all reports of that crash, lets each
 * handler's strategy decide, and builds a ReportData. The counters live in the snareStatus
 * preferences and are read or reset through the public static helpers.
 */
package com.meituan.snare;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.snare.core.ExceptionListener;
import com.meituan.snare.core.JNIExceptionCatcher;
import com.meituan.snare.core.JavaExceptionCatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 管理已注册的异常处理器，分发捕获到的异常，并用SP统计各类异常的次数
 */
public class ExceptionHandlerManager {

    private static final String SNARE_STATUS = "snareStatus";
    private static final String PREF_JNI_EXCEPTION_COUNT = "jni_exception_count";
    private static final String PREF_JAVA_EXCEPTION_COUNT = "java_exception_count";

    /**
     * Changed only inside synchronized (LOCK). notify iterates over a clone, so registering or
     * unregistering during a dispatch does not alter the running loop.
     */
    private static ArrayList<ExceptionHandler> handlers = new ArrayList<>();
    private static final Object LOCK = new Object();
    /**
     * Taken from the first registered handler's application context and only assigned while null.
     */
    private static Context context;
    private static boolean isSnareInit = false;

    /**
     * Static synchronized, so it locks the class and crashes on several threads are dispatched one
     * at a time.
     */
    private static synchronized void notify(int type, Thread thread, Throwable throwable) {

        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));

        ArrayList<ExceptionHandler> copyHandlers;
        synchronized (LOCK) {
            copyHandlers = (ArrayList<ExceptionHandler>) handlers.clone();
        }

        count(context, type);

        //唯一标识每次崩溃的ID
        String guid = UUID.randomUUID().toString();

        System.out.println("Crash GUID: " + guid);

        for (ExceptionHandler handler : copyHandlers) {

            Strategy strategy = handler.getStrategy();
            // A null strategy reports unconditionally; a strategy returning false skips only this
            // handler.
            if (strategy != null && !strategy.shouldReport(type, thread, throwable, handler)) {
                continue;
            }

            // Appends every registered handler to the tag the strategy just stored. With handlers
            // a and b the suffix is allHandler:a[..],b[..]; where each bracket holds that
            // handler's toString.
            if (strategy instanceof DefaultStrategy) {
                String message = handler.threadMessage.get();
                StringBuilder allHandler = new StringBuilder();
                if (message != null && message.length() > 0) {
                    allHandler.append(message);
                }
                allHandler.append("allHandler:");
                for (int i = 0; i < copyHandlers.size(); i++) {
                    allHandler.append(copyHandlers.get(i).getName()).append("[").append(copyHandlers.get(i)).append("]");
                    if (i < copyHandlers.size() - 1) {
                        allHandler.append(",");
                    }
                }
                allHandler.append(";");
                handler.threadMessage.set(allHandler.toString());
            }

            // Handlers with any other strategy pass whatever threadMessage this thread last held
            // for them, which may be null.
            report(handler, type, stringWriter.toString(), guid);
        }
    }

    /**
     * Skips handlers without a reporter. Environment data is optional and is null when no
     * Environment is set. This runs on the same thread as notify, so it reads the tag set during
     * this dispatch.
     */
    private static void report(ExceptionHandler handler, int type, String stackTrace, String guid) {
        Reporter reporter = handler.getReporter();
        if (reporter != null) {
            Environment environment = handler.getEnvironment();
            EnvironmentData data = null;

            if (environment != null) {
                data = environment.getEnvironmentData(handler);
            }
            ReportData reportData = new ReportData(type, stackTrace, guid, data, handler.threadMessage.get());
            reporter.report(reportData);
        }
    }

    /**
     * The class lock and the flag make sure the two catchers are installed only once, however many
     * handlers register.
     */
    private static synchronized void initSnareIfNot() {
        if (!isSnareInit) {
            isSnareInit = true;

            JavaExceptionCatcher javaExceptionCatcher = new JavaExceptionCatcher();
            javaExceptionCatcher.register(new ExceptionListener() {
                @Override
                public void onException(Thread thread, Throwable throwable) {
                    ExceptionHandlerManager.notify(1, thread, throwable);
                }
            });

            JNIExceptionCatcher jniExceptionCatcher = new JNIExceptionCatcher();
            jniExceptionCatcher.register(new ExceptionListener() {
                @Override
                public void onException(Thread thread, Throwable throwable) {
                    ExceptionHandlerManager.notify(2, thread, throwable);
                }
            });
        }
    }

    /**
     * Installs the catchers before adding the handler. Adding the same handler twice lists it
     * twice, so it would report twice per crash.
     */
    public static void register(ExceptionHandler handler) {
        initSnareIfNot();
        synchronized (LOCK) {
            handlers.add(handler);

            if (context == null) {
                context = handler.getContext().getApplicationContext();
            }
        }
    }

    /**
     * ArrayList.remove drops only the first matching occurrence; a handler that is not registered
     * leaves the list unchanged.
     */
    public static void unregister(ExceptionHandler handler) {
        synchronized (LOCK) {
            handlers.remove(handler);
        }
    }

    /**
     * Reads and then writes the counter, so a stored 3 becomes 4. Types other than 1 or 2,
     * including 3, have no key and are not counted.
     */
    private static void count(Context context, int type) {
        SharedPreferences preferences = getSharedPreferences(context);
        String key = getPreferenceKey(type);

        if (!TextUtils.isEmpty(key)) {
            int count = preferences.getInt(key, 0);
            preferences.edit().putInt(key, ++count).commit();
        }
    }

    public static int getCount(Context context, int type) {
        SharedPreferences preferences = getSharedPreferences(context);
        String key = getPreferenceKey(type);
        if (!TextUtils.isEmpty(key)) {
            return preferences.getInt(key, 0);
        } else {
            return 0;
        }
    }

    /**
     * Sums only the Java and JNI counters, which are separate from DefaultStrategy's per-window
     * counts.
     */
    public static int getTotalCount(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(PREF_JAVA_EXCEPTION_COUNT, 0) + preferences.getInt(PREF_JNI_EXCEPTION_COUNT, 0);
    }

    public static int getJNIExceptionCount(Context context) {
        return getCount(context, 2);
    }

    public static int getJavaExceptionCount(Context context) {
        return getCount(context, 1);
    }

    public static void reset(Context context, int type) {
        SharedPreferences preferences = getSharedPreferences(context);
        String key = getPreferenceKey(type);
        if (!TextUtils.isEmpty(key)) {
            preferences.edit().putInt(key, 0).commit();
        }
    }

    public static void resetAll(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Clears both counters in a single commit.
        preferences.edit().putInt(PREF_JAVA_EXCEPTION_COUNT, 0).putInt(PREF_JNI_EXCEPTION_COUNT, 0).commit();
    }

    public static void resetJNIExceptionCount(Context context) {
        reset(context, 2);
    }

    public static void resetJavaExceptionCount(Context context) {
        reset(context, 1);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SNARE_STATUS, Context.MODE_PRIVATE);
    }

    /**
     * Maps 1 to the Java counter key and 2 to the JNI key. Any other type yields null, which every
     * caller treats as having no counter.
     */
    private static String getPreferenceKey(int type) {
        String key = null;
        switch (type) {
            case 2:
                key = PREF_JNI_EXCEPTION_COUNT;
                break;
            case 1:
                key = PREF_JAVA_EXCEPTION_COUNT;
                break;
        }
        return key;
    }
}
