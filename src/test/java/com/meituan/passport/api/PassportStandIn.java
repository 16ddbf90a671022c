package com.meituan.passport.api;

import com.meituan.passport.standin.PassportServer;

import java.io.IOException;

/**
 * One stand-in passport server for the whole test run (of a sandbox), with the accounts the tests
 * log in with; the passport.base.url setting points the library at it.
 */
public final class PassportStandIn {
    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "secret-7";
    private static PassportServer server;

    public static synchronized PassportServer start() throws IOException {
        if (server == null) {
            server = PassportServer.start();
            server.addAccount(7, "pai_user", MOBILE, PASSWORD);
        }
        // each Robolectric sandbox has a server of its own, and the setting is the process's
        System.setProperty(ApiService.BASE_URL_SETTING, server.baseUrl());
        return server;
    }
}
