package com.meituan.mars.android.libmain.provider;

/**
 * Keeps the requester that ModuleManager.init was given, for code that has no other way to it.
 */
public class NetworkRequesterProvider {
    private static volatile NetworkRequester networkRequester;

    public static void setNetworkRequester(NetworkRequester requester) {
        networkRequester = requester;
    }

    public static NetworkRequester getNetworkRequester() {
        return networkRequester;
    }
}
