/*
 * Contract for an updater: set an optional requester, chainable, then schedule a configuration
 * update.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.Context;

import com.meituan.mars.android.libmain.provider.NetworkRequester;

public interface IMarsUpdater {

    IMarsUpdater setNetworkRequester(NetworkRequester networkRequester);

    void scheduleUpdate(Context context);

}
