/*
 * Subscribes through Horn to the remote config named "traffic_controller", sending the city id and
 * channel as parameters, and pushes each delivered result into the given TrafficManager. A failed
 * fetch, empty text, JSON that parses to null or any parse error clears the strategies. Otherwise
 * the parsed trafficSetting list replaces them.
 */
package com.sankuai.meituan.trafficcontroller;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.trafficcontroller.bean.TrafficConfigBean;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置绑定
 */
class ConfigPresenter {
    static void bindConfig(@NonNull final TrafficController.Params params, final TrafficManager trafficManager) {
        final Map<String, Object> map = new HashMap<>();
        // The city id is sent as text, so 1 becomes "1".
        map.put("ci", String.valueOf(params.getCityId()));
        map.put("channel", params.getChannel());
        Horn.register("traffic_controller", new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                if (!success || TextUtils.isEmpty(result)) {
                    // 配置无效, 清除策略
                    trafficManager.clearStrategies();
                } else {
                    try {
                        TrafficConfigBean bean = new Gson().fromJson(result, TrafficConfigBean.class);
                        if (bean != null) {
                            // trafficSetting may itself be null, and setStrategies then stores it
                            // as is.
                            trafficManager.setStrategies(bean.trafficSetting);
                        } else {
                            trafficManager.clearStrategies();
                        }
                    } catch (Throwable throwable) {
                        // Catching Throwable keeps a malformed payload inside the callback, and
                        // the manager is left with no strategies.
                        trafficManager.clearStrategies();
                    }
                }
            }
        }, map);
    }
}
