/*
 * Describes how the SDK is launched: a display mode, a callback carrying an integer, a timeout and
 * a container view id. The nested default reports mode 0, no callback, and -1 for both the timeout
 * and extra. Its fields are protected, so a subclass can preset them.
 */
package com.meituan.android.yoda.config.launch;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

public interface ILaunchConfig {

    /**
     * @return 弹窗方式
     */
    int getMode();

    /**
     * @return SDK回调
     */
    IEventParamCallback<Integer> getCallback();

    /**
     * @return 超时时间
     */
    int getTimeout();

    /**
     * The container view id for modes other than 0; -1 when there is none.
     */
    int getExtra();


    class DefaultLaunchConfig implements ILaunchConfig {
        protected int mode = 0;
        protected IEventParamCallback<Integer> callback;
        protected int timeout = -1;
        protected int extra = -1;

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public IEventParamCallback<Integer> getCallback() {
            return callback;
        }

        @Override
        public int getTimeout() {
            return timeout;
        }

        @Override
        public int getExtra() {
            return extra;
        }
    }
}
