package com.meituan.mars.android.collector;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.meituan.mars.android.collector.reporter.CollectorReporter;
import com.meituan.mars.android.libmain.provider.NetworkRequester;

/**
 * State of the collector: the application context and requester that CollectorModule.init gave
 * it, the collector's own thread, and the reporter that uploads the record files.
 */
public class LocationCollector {
    private static Context context;
    private static NetworkRequester networkRequester;
    private static Handler handler;
    private static CollectorReporter reporter;

    public static synchronized void init(Context ctx, NetworkRequester requester) {
        if (ctx != null) {
            context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        }
        networkRequester = requester;
        init();
    }

    /**
     * Starts the collector thread once.
     */
    public static synchronized void init() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("LocationCollector");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized NetworkRequester getNetworkRequester() {
        return networkRequester;
    }

    /**
     * Null until init; report alarms that come before are dropped.
     */
    public static synchronized Handler getHandler() {
        return handler;
    }

    /**
     * Uploads the record files; a run still going takes no second one.
     */
    public static void startReport() {
        CollectorReporter current;
        synchronized (LocationCollector.class) {
            if (context == null) {
                return;
            }
            if (reporter == null) {
                reporter = new CollectorReporter();
            }
            current = reporter;
        }
        current.startReport();
    }
}
