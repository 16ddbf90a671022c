package com.meituan.mars.android.collector;

import android.content.Context;

import com.meituan.mars.android.libmain.provider.NetworkRequester;

/**
 * The collector's entry from ModuleManager.init.
 */
public class CollectorModule {
    public static void init(Context context, NetworkRequester networkRequester) {
        LocationCollector.init(context, networkRequester);
    }
}
