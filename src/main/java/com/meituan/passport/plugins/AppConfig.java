package com.meituan.passport.plugins;

/**
 * What the app tells of itself to the third-party login: whether it is the maker's main app, and
 * its id with the third party. A plain app is neither.
 */
public class AppConfig {
    public boolean isMtType() {
        return false;
    }

    public String getThirdAppId() {
        return null;
    }
}
