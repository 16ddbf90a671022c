package com.sankuai.meituan.android.knb.util;

/**
 * The container's environment: the test environment is the setting "knb.env" (a system property)
 * set to "test".
 */
public final class EnvUtil {
    public static final String ENV_PROPERTY = "knb.env";

    private static final EnvUtil INSTANCE = new EnvUtil();

    private EnvUtil() {
    }

    public static EnvUtil getInstance() {
        return INSTANCE;
    }

    public boolean isTestEnv() {
        return "test".equals(System.getProperty(ENV_PROPERTY));
    }
}
