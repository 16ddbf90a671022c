/*
 * Bridges native crashes to a Java listener. The first register call stores the listener in a
 * static field, loads the native library and calls initSnare. When native code later calls
 * onNativeCrashed, the Java stack of the named thread is placed between the native pre and post
 * text. The result is wrapped in a Throwable, printed and handed to the listener, which is shared
 * by every instance.
 */
package com.meituan.snare.core;

import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Set;

public class JNIExceptionCatcher implements ExceptionCatcher {
    private static final String TAG = "snare";

    private static ExceptionListener exceptionListener;

    private String getJavaStackString(String threadName, int threadId) {
        // Thread id 1 is treated as the main thread, so its stack is taken directly from the main
        // Looper without scanning all threads.
        if (threadId == 1 && Looper.getMainLooper() != null) {
            Thread mainThread = Looper.getMainLooper().getThread();
            if (mainThread != null) {
                return stackToStr(mainThread.getStackTrace());
            }
        }
        try {
            Set allStackTraces = Thread.getAllStackTraces().keySet();
            if (allStackTraces != null) {
                Iterator iter = allStackTraces.iterator();
                while (iter.hasNext()) {
                    Thread thread = (Thread) iter.next();
                    // Threads are matched by name, so the first thread with that name wins; an
                    // empty name matches nothing and yields the empty string.
                    if (!TextUtils.isEmpty(threadName) && threadName.equals(thread.getName())) {
                        return stackToStr(thread.getStackTrace());
                    }
                }
            }
        } catch (Throwable th) {
        }
        return "";
    }

    public native void initSnare();

    private void initNative() {
        try {
            // A failure to load the library or to run initSnare is swallowed, so register still
            // returns normally.
            System.loadLibrary("snare_1.0");
            initSnare();
        } catch (Throwable th) {
        }
    }

    private String stackToStr(StackTraceElement[] stackTraceElement) {
        StringBuilder sb = new StringBuilder();

        for (StackTraceElement stackTraceElement1 : stackTraceElement) {
            sb.append("    " + stackTraceElement1.toString() + "\n");
        }
        return sb.toString();
    }

    @Keep
    public int onNativeCrashed(String preInfo, String threadName, int threadId, String postInfo) {

        String javastack = getJavaStackString(threadName, threadId);

        StringBuilder msg = new StringBuilder();
        // A newline is added only when preInfo does not already end with one, e.g. "abc" becomes
        // "abc\n" followed by the stack.
        if (preInfo != null && preInfo.length() > 0) {
            if (preInfo.endsWith("\n")) {
                msg.append(preInfo).append(javastack);
            } else {
                msg.append(preInfo).append("\n").append(javastack);
            }
        } else {
            msg.append(javastack);
        }

        if (postInfo != null) {
            msg.append("\n").append(postInfo);
        }

        Throwable t = new Throwable(msg.toString());
        t.printStackTrace();
        if (exceptionListener != null) {
            exceptionListener.onException(Thread.currentThread(), t);
        }
        return 66;
    }

    @Override
    public void register(ExceptionListener listener) {
        // Only the first listener is kept and later calls are ignored until unregister clears it;
        // unregister itself only nulls the field.
        if (exceptionListener == null) {
            exceptionListener = listener;
            initNative();
        }
    }

    @Override
    public void unregister(ExceptionListener listener) {
        exceptionListener = null;
    }
}
