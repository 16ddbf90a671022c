/*
 * Base for model classes that publish events on the shared bus. An optional static interceptor can
 * veto each event and is told about posting failures. In debug mode an exception from the bus
 * reaches the caller. Otherwise it is caught, passed to the interceptor and logged.
 */
package com.meituan.banma.base.common.model;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.ThreadManager;
import com.meituan.banma.base.common.bus.BusProvider;
import com.meituan.banma.base.common.log.LogUtils;

public abstract class BaseModel {

    /**
     * Static, so one interceptor is shared by every model instance and replaced for all of them by
     * setInterceptor.
     */
    private static IBaseModelInterceptor interceptor;
    private static final String logTag = "BaseModel";


    /**
     * Always runs the interceptor check; subclasses call postToBus(event, false) to skip it.
     */
    protected void post(final Object event) {
        postToBus(event, true);
    }

    protected void postToBus(final Object event, boolean withCheck) {

        boolean isIntercepted = false;
        // When intercept returns true the event is dropped and never reaches the bus.
        if (withCheck && interceptor != null) {
            isIntercepted = interceptor.intercept(event);
        }

        if (!isIntercepted) {
            if (CommonAgent.isDebugMode()) {
                BusProvider.getInstance().post(event);
            } else {
                try {
                    BusProvider.getInstance().post(event);
                } catch (Exception e) {
                    if (interceptor != null) {
                        interceptor.onPostException(e);
                    }
                    LogUtils.logException(logTag, e);
                }
            }
        }
    }

    /**
     * Switches to the main thread first, then posts with the interceptor check exactly as post
     * does.
     */
    protected void postAsync(final Object event) {
        ThreadManager.postToMain(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }

    public static void setInterceptor(IBaseModelInterceptor interceptor) {
        BaseModel.interceptor = interceptor;
    }
}
