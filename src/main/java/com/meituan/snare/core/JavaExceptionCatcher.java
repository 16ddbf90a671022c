/*
 * Puts a listener in front of the process-wide default uncaught exception handler. register
 * installs this object as the default and remembers the previous handler. uncaughtException
 * notifies the listener, then forwards to that previous handler, and unregister restores it.
 */
package com.meituan.snare.core;

public class JavaExceptionCatcher implements ExceptionCatcher, Thread.UncaughtExceptionHandler {
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static ExceptionListener listener;

    private void installHandler() {
        Thread.UncaughtExceptionHandler defaultHandler1 = Thread.getDefaultUncaughtExceptionHandler();
        // A null saved handler is read as "not installed", so if no default handler existed
        // before, each call installs this object again.
        if (defaultHandler == null) {
            defaultHandler = defaultHandler1;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private void restoreHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof JavaExceptionCatcher) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            defaultHandler = null;
        }
    }

    @Override
    public void register(ExceptionListener exceptionListener) {
        if (listener == null) {
            listener = exceptionListener;
            installHandler();
        }
    }

    @Override
    public void unregister(ExceptionListener exceptionListener) {
        listener = null;
        restoreHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        if (listener != null) {
            listener.onException(thread, th);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, th);
        }
    }
}
