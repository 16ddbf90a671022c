/*
 * Forwards process-wide lifecycle changes, observed through ProcessLifecycleOwner where
 * RouteManager registers it, to the Flutter side as state names. It also tells
 * DartExceptionMonitor when the app enters the foreground or background.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor.DartExceptionMonitor;

public class RouteLifecycleObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        RouteManager.getInstance().updateAppLifecycle(AppLifecycleState.resumed.name());
        DartExceptionMonitor.getInstance().onForeground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppInactive() {
        RouteManager.getInstance().updateAppLifecycle(AppLifecycleState.inactive.name());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed() {
        RouteManager.getInstance().updateAppLifecycle(AppLifecycleState.resumed.name());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        RouteManager.getInstance().updateAppLifecycle(AppLifecycleState.paused.name());
        DartExceptionMonitor.getInstance().onBackground();
    }

    /**
     * 重要！！该类属性名必须和AppLifecycleState中的保持一致
     */
    enum AppLifecycleState {
        /**
         * Each constant's name() string is what goes over the method channel, so renaming one
         * changes what Flutter receives; detached is never sent by this observer.
         */
        resumed,
        inactive,
        paused,
        detached,
    }
}
