/*
 * Callback contract for receiving the latest A/B test data returned by the server.
 */
package com.sankuai.meituan.pai.abtest;

import com.sankuai.meituan.pai.abtest.mode.ABTestServerData;

public interface ABTestListener {

    /**
     * 获取到Server 返回的最新数据时回调
     *
     * @param mABTestServerData
     */
    void onGetServerValues(ABTestServerData mABTestServerData);
}
