package com.meituan.passport.api;

import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.passport.standin.PassportServer;

import java.io.IOException;

/**
 * One stand-in passport server for the whole test run (of a sandbox), with the accounts the tests
 * log in with; the passport.base.url setting points the library at it, and yoda.host.url the
 * verification SDK at the verification server beside it.
 */
public final class PassportStandIn {
    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "secret-7";
    /** The account whose password login is verified by an SMS code first. */
    public static final String VERIFIED_MOBILE = "13900000008";
    private static PassportServer server;

    public static synchronized PassportServer start() throws IOException {
        if (server == null) {
            server = PassportServer.start();
            server.addAccount(7, "pai_user", MOBILE, PASSWORD);
            server.addAccount(8, "pai_checked", VERIFIED_MOBILE, PASSWORD);
            server.requireVerification(VERIFIED_MOBILE);
        }
        // each Robolectric sandbox has a server of its own, and the setting is the process's
        System.setProperty(ApiService.BASE_URL_SETTING, server.baseUrl());
        System.setProperty(YodaPlugins.HOST_URL_PROPERTY, server.verification().baseUrl());
        return server;
    }
}
