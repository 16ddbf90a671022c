// Stand-in for the common util library's network set-up: it keeps the application and the shared
// HttpClient that the tasks were injected with, the first time a task is made.
package com.sankuai.common.util;

import android.app.Application;

import org.apache.http.client.HttpClient;

public final class NetworkInitializer {

    private static Application sApplication;
    private static HttpClient sClient;

    private NetworkInitializer() {
    }

    public static synchronized void initialize(Application application, HttpClient client) {
        if (sClient == null) {
            sApplication = application;
            sClient = client;
        }
    }
}
