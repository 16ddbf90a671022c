/*
 * Picks the address an emulator uses to reach the development machine, judged from the device's
 * build fingerprint. It also holds fixed package names and the keys under which debug settings are
 * stored.
 */
package com.dianping.picassocontroller.debug;

import android.os.Build;

public class DebugDeviceHelper {
    public static final String GENYMOTION_HOST = "10.0.3.2";
    public static final String EMULATOR_HOST = "10.0.2.2";
    public static final String PLAYGROUND_PACKAGE_NAME = "picasso_playground";
    public static final String DEBUG_PACKAGE_NAME = "com.dianping.picasso_DEBUG";
    public static final String DEBUG_TOKEN_KEY = "debug_token";
    public static final String DEBUG_DOMAIN_KEY = "debug_domain";
    /**
     * 获取模拟器的host
     * @return Genymotion返回GENYMOTION_HOST; emulator返回EMULATOR_HOST, 如果都不是返回null
     */
    public static String getDebugHost() {

        // Checked before the generic test, so a fingerprint containing both "vbox" and "generic"
        // yields GENYMOTION_HOST.
        if (isVirtualBox()) {
            return GENYMOTION_HOST;
        }

        if (isGenericEmulator()) {
            return EMULATOR_HOST;
        }

        // A real device, or an emulator whose fingerprint has neither marker, gets null.
        return null;
    }

    /**
     * 判断是否是 Genymotion
     * @return 是返回true, 否则返回flase.
     */
    private static boolean isVirtualBox() {
        return Build.FINGERPRINT.contains("vbox");
    }

    /**
     * 判断是否是emulator
     * @return 是返回true, 否则返回flase.
     */
    private static boolean isGenericEmulator() {
        return Build.FINGERPRINT.contains("generic");
    }
}
