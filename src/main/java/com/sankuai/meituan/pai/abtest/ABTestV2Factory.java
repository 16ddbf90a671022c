/*
 * Hands out one shared ABTestImpl, built on the application context, whose configuration queries
 * pass through a delegating IABTestConfig that reads whatever config was last set here.
 */
package com.sankuai.meituan.pai.abtest;

import android.content.Context;

public class ABTestV2Factory {

    private static volatile ABTestInterface mInstance;
    private static IABTestConfig mAbTestConfig;

    /**
     * Double-checked locking; the context is used only on the first call, and only its application
     * context is kept, so the singleton holds no Activity.
     */
    public static ABTestInterface get(Context context) {
        if (mInstance == null) {
            synchronized (ABTestV2Factory.class) {
                if (mInstance == null) {
                    // Each getter looks up mAbTestConfig at call time and returns null until
                    // setABTestConfig has been called, so the config may be set before or after
                    // get().
                    mInstance = new ABTestImpl(context.getApplicationContext(), new IABTestConfig() {

                        @Override
                        public String getAppName() {
                            if (mAbTestConfig != null) {
                                return mAbTestConfig.getAppName();
                            }
                            return null;
                        }

                        @Override
                        public String getUuid() {
                            if (mAbTestConfig != null) {
                                return mAbTestConfig.getUuid();
                            }
                            return null;
                        }

                        @Override
                        public String getCityId() {
                            if (mAbTestConfig != null) {
                                return mAbTestConfig.getCityId();
                            }
                            return null;
                        }

                        @Override
                        public String getVersion() {
                            if (mAbTestConfig != null) {
                                return mAbTestConfig.getVersion();
                            }
                            return null;
                        }
                    });

                }
            }
        }

        return mInstance;
    }

    /**
     * 设置ABTestConfig ,用来获取配置数据
     *
     * @param abTestConfig
     */
    public static void setABTestConfig(IABTestConfig abTestConfig) {
        // Null is ignored, so once a config is set it can be replaced but not cleared.
        if (abTestConfig != null) {
            mAbTestConfig = abTestConfig;
        }
    }
}
