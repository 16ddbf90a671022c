package com.sankuai.meituan.pai.abtest;

import android.app.Activity;

import com.sankuai.meituan.pai.abtest.mode.ABTestDevBean;
import com.sankuai.meituan.pai.abtest.mode.ABTestStrategy;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.List;
import java.util.Map;

/**
 * Entry point for A/B test strategies. Obtain the shared instance through ABTestV2Factory.get
 * rather than constructing an implementation directly.
 */
public interface ABTestInterface {

    /**
     * 自定义业务请求的源
     *
     * @param rawFactory
     */
    ABTestInterface setRawCallFactory(RawCall.Factory rawFactory);

    /**
     * 启动ABTest配置界面
     *
     * @param activity
     * @param abTestDevBeans
     */
    void startABTestConfigActivity(Activity activity, List<ABTestDevBean> abTestDevBeans);

    /**
     * 根据实验key，返回分流策略key
     *
     * @param abtestKey
     * @return
     */
    String getStrategy(String abtestKey);

    /**
     * 另外一种获取分流策略的方式
     *
     * @param business
     * @return Map<String, String> ABTest key ABTest strategy key
     */
    Map<String, String> getABTestByBid(String business);

    /**
     * 根据实验key,返回具体的分流对象
     *
     * @param abtestKey
     * @return
     */
    ABTestStrategy getDetailStrategy(String abtestKey);

    /**
     * Updates arrive through ABTestListener.onGetServerValues.
     */
    void registerABTestListener(ABTestListener abTestListener);

    /**
     * Pass the same listener object that was registered.
     */
    void unregisterABTestListener(ABTestListener abTestListener);

    /**
     * 请求 Ab实验数据
     *
     * @param platform
     * @param uuid
     * @param ci
     * @param versionName
     */
    void loadAllUiStrategys(final String platform, final String uuid, final String ci, final String versionName);

    boolean isValidABTestCacheData();
}
