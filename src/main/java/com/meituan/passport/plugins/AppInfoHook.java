/*
 * Abstract hook through which the host app supplies its identity: subclasses must give four
 * integers (source, version code, platform, app id), while the four deprecated string getters
 * return null unless overridden.
 */
package com.meituan.passport.plugins;

/**
 * 获取版本号等
 */
public abstract class AppInfoHook {
    public abstract int getSource();

    public abstract int getVersionCode();

    public abstract int getPlatform();

    public abstract int getAppId();

    @Deprecated
    public String getVersionName() {
        return null;
    }

    @Deprecated
    public String getChannel() {
        return null;
    }

    @Deprecated
    public String getUuid() {
        return null;
    }

    @Deprecated
    public String getDeviceId() {
        return null;
    }
}
