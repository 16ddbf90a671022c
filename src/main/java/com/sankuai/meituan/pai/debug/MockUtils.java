/*
 * Turns on request mocking in debug builds: for a qualifying URL it puts the statistics SDK into
 * debug and mock mode pointed at that URI, then registers the same URL with the network mock
 * manager.
 */
package com.sankuai.meituan.pai.debug;

import android.net.Uri;

import com.dianping.nvnetwork.NVAppMockManager;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.meituan.pai.common.BaseConfigCommon;

/**
 * Mock工具
 */
public class MockUtils {

    /**
     * 打开某一个url的Mock功能
     *
     * @param url Mock关注的url
     */
    public static void enableMockForUrl(String url) {

        Uri uri = Uri.parse(url);
        // Any other URL, or a release build, returns with nothing changed.
        if (!BaseConfigCommon.isDebug() || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                || uri.getQuery() == null || !uri.getQuery().startsWith("_=0__0&uid=")){
            return;
        }
        Statistics.enableDebug();
        Statistics.enableMock();
        Statistics.setMockUri(uri);
        // Both callbacks are empty, so the outcome of registration is not reported.
        NVAppMockManager.getInstance().register(url, new NVAppMockManager.RegisterCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s) {
            }
        });
    }
}
