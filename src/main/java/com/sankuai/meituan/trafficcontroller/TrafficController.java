/*
 * Process-wide entry point that owns one TrafficManager, created in enabled mode so blocked
 * requests throw. init binds the remote config to that manager, and setInterceptListener forwards
 * match results. Every interceptor from createInterceptor shares the same manager, so config
 * updates reach each of them.
 */
package com.sankuai.meituan.trafficcontroller;

import android.app.Application;
import android.support.annotation.NonNull;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;

public class TrafficController {
    private TrafficManager trafficManager;

    private TrafficController() {
        this.trafficManager = new TrafficManager();
        // Enabled means a blocked request throws TooFrequentException instead of getting a
        // TooFrequentResponse.
        trafficManager.setEnabled(true);
    }

    public static TrafficController getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * TrafficController初始化
     */
    public void init(Application application, @NonNull Params params) {
        ConfigPresenter.bindConfig(params, trafficManager);
    }

    public void setInterceptListener(@NonNull TrafficManager.InterceptListener interceptListener) {
        trafficManager.setInterceptListener(interceptListener);
    }

    public Interceptor createInterceptor() {
        return new TrafficInterceptor(trafficManager);
    }

    public interface Params {
        long getCityId();

        String getChannel();
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: class initialization runs once on the first getInstance call, so
         * concurrent first calls see one instance.
         */
        static TrafficController instance = new TrafficController();
    }
}
