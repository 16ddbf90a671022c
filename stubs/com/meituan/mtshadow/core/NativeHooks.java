// Stand-in for the MTShadow risk SDK's native hooks: they live in its native library (libmtshadow),
// which no one ships here, so there is nothing to install.
package com.meituan.mtshadow.core;

public class NativeHooks {
    public static void install() {
    }
}
