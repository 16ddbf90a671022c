/*
 * Holds the active TrafficStrategy list and decides for each url whether to block it. Matching is
 * by url prefix. Strategies are checked in list order and the first prefix the url starts with
 * wins. One TrafficAnalyzer is cached per matched prefix, so its state carries across calls. The
 * analyzer's verdict is passed to the listener and returned. The public methods that read or
 * replace strategies are synchronized on the manager, so a strategy swap never interleaves with a
 * lookup.
 */
package com.sankuai.meituan.trafficcontroller.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficManager {
    // 策略
    protected volatile List<TrafficStrategy> strategies;

    // url -> analyzer
    protected volatile Map<String, TrafficAnalyzer> analyzers = new HashMap<>();

    protected volatile InterceptListener listener;

    // true 抛出异常, false 返回特定错误码
    protected volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 处理url, 判断是都应拦截
     */
    public synchronized boolean shouldIntercept(String url) {
        boolean interceptRet = false;

        TrafficAnalyzer analyzer = findAnalyzer(url);
        if (analyzer != null) {
            // Only a matched url reaches the listener. An unmatched url returns false with no
            // notification.
            interceptRet = analyzer.shouldIntercept();
            this.notifyListener(url, interceptRet);
        }

        return interceptRet;
    }

    /**
     * 设置流量控制策略的接口, 对配置的程序员可以直接使用
     */
    public synchronized void setStrategies(List<TrafficStrategy> strategies) {
        // The list is stored as given, and null acts like clearStrategies. Analyzers cached per
        // prefix are reset, so a prefix seen before gets an analyzer built from the new strategy.
        this.strategies = strategies;
        analyzers.clear();
    }

    /**
     * 设置单条规则, 仅限TrafficStrategy有且只有一组url
     */
    public synchronized void setStrategy(TrafficStrategy strategy) {
        if (strategy == null) {
            return;
        }
        if (strategies == null) {
            // A list stored by setStrategies is reused here, so that same list object is emptied
            // and refilled.
            strategies = new ArrayList<>();
        }
        // Earlier strategies and their analyzers are dropped and only this one remains.
        strategies.clear();
        strategies.add(strategy);
        analyzers.clear();
    }

    public synchronized void clearStrategies() {
        // Only the list is dropped. findAnalyzer then returns null, so cached analyzers go unused
        // until a set call clears them.
        this.strategies = null;
    }

    /**
     * 判断并保存analyzer
     */
    protected TrafficAnalyzer findAnalyzer(String url) {
        // An empty url or a null or empty list yields null, which means no interception.
        if (!TextUtils.isEmpty(url) && strategies != null && !strategies.isEmpty()) {
            for (TrafficStrategy strategy : strategies) {
                if (strategy != null && strategy.urls != null) {
                    for (String u : strategy.urls) {
                        if (matchesUrl(url, u)) {
                            // Example: with the prefix "/api/", both "/api/list?p=1" and
                            // "/api/item" get the same cached analyzer.
                            TrafficAnalyzer analyzer = analyzers.get(u);
                            if (analyzer == null) {
                                analyzer = new TrafficAnalyzer(strategy);
                                analyzers.put(u, analyzer);
                            }
                            return analyzer;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 判断url和指定的格式是否匹配.
     */
    protected boolean matchesUrl(String url, String u) {
        // Plain case-sensitive prefix test. The empty check matters because every url starts with
        // "".
        return !TextUtils.isEmpty(u) && url.startsWith(u);
    }

    public void setInterceptListener(@NonNull InterceptListener listener) {
        this.listener = listener;
    }

    protected void notifyListener(String url, boolean interceptRet) {
        if (listener != null) {
            // Runs while shouldIntercept holds the manager's lock, so a slow listener delays other
            // lookups until it returns.
            listener.onIntercept(url, interceptRet);
        }
    }

    public interface InterceptListener {
        /**
         * 监测到url并拦截的结果
         */
        void onIntercept(String url, boolean intercept);
    }
}
