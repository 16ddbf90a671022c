/*
 * Queues a Runnable on ThreadManager's network thread each time reportImmediately is called,
 * without blocking the caller.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

public class DartReportManager {
    public void reportImmediately(final String error) {
        ThreadManager.getInstance().postNet(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
}
