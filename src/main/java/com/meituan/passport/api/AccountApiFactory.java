/*
 * Provides one shared AccountApi factory by overriding the AbsApiFactory hooks that name the
 * interface class and pick a base URL from a deploy code.
 */
package com.meituan.passport.api;

public class AccountApiFactory extends AbsApiFactory<AccountApi> {
    protected static AccountApiFactory instance = null;

    public static AccountApiFactory getInstance() {
        // Created on first call; later calls return the same instance.
        if (instance == null) {
            instance = new AccountApiFactory();
        }

        return instance;
    }

    @Override
    protected Class<AccountApi> getApiClass() {
        return AccountApi.class;
    }

    @Override
    protected String getBaseUrl(int deploy) {
        String baseUrl;
        // Codes 3 and 2 replace the default host's vendor label and switch to plain http; any
        // other code keeps the https default.
        if (deploy == 3) {
            baseUrl = "https://passport.vendor.example/api/".replace("vendor", "wpt.test.corp")
                                                .replace("https://", "http://");
        } else if (deploy == 2) {
            baseUrl = "https://passport.vendor.example/api/".replace("vendor", "wpt.st.corp")
                    .replace("https://", "http://");
        } else {
            baseUrl = "https://passport.vendor.example/api/";
        }
        return baseUrl;
    }
}
