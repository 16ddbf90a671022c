/*
 * Counts successful map calls reported from Flutter against the running total the caller sends,
 * and posts both counts through QcsFlutterMapPlugin.reportChannel. Each handleCall adds one
 * success and replaces the total. The counters are reset when successes exceed the total, and
 * reported then reset once the total reaches 2^53.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.Logger;
import com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

/**
 * 成功率上报控制器
 */
public class SuccessRateReportController extends BaseMapMethodCallController {
    // 最大安全整数
    private static final long MAX_SAFE_COUNT = (long) Math.pow(2, 53);

    // 地图接口的总调用次数
    private long totalCount;
    // 地图接口的总成功调用次数
    private long successCount = 0;

    public SuccessRateReportController(QcsMap map) {
        super(map);
    }

    // 地图组件的接口调用成功
    @Override
    public void handleCall(MethodCall methodCall) {
        Logger.logDebug("[SuccessRateReportController] call");
        try {
            // The local totalCount hides the field. A missing argument fails to unbox to int, and
            // that exception is caught below, so nothing is counted.
            int totalCount = methodCall.argument("totalInvokeCount");
            if (0 <= totalCount) {
                this.totalCount = totalCount;
                // For example, three calls carrying 5 give totalCount 5 and successCount 3; a
                // fourth call carrying 2 makes successCount 4 > 2, and both counters reset.
                ++this.successCount;

                // 总成功次数大于总次数
                if (this.successCount > this.totalCount) {
                    // 清除统计数据
                    clear();
                    // 超出元素范围
                } else if (this.totalCount >= MAX_SAFE_COUNT) {
                    // report() sends the counts and then clears them, so counting starts again
                    // from zero.
                    report();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重置
    @Override
    public void clear() {
        super.clear();
        totalCount = 0;
        successCount = 0;
    }

    // 发送统计数据
    public void report() {
        try {
            // With nothing counted this returns before the clear() at the end, so the counters are
            // left as they are.
            if (0 == totalCount) {
                return;
            }
            Logger.logDebug("[SuccessRateReportController] report -> mTotalCount: " + totalCount + ", mTotalSuccessCount: " + successCount);
            // 地图组件调用接口的总次数
            Map<String, Object> map = new HashMap<>(2);
            map.put("mapsdk_count_total", totalCount);
            // 地图组件调用接口的总成功次数
            map.put("mapsdk_count_success", successCount);
            // 地图组件调用成功率
            if (null != QcsFlutterMapPlugin.reportChannel) {
                // The event is sent only when a report channel is set, but the counters are
                // cleared either way, even after an exception.
                QcsFlutterMapPlugin.reportChannel.reportOcean(false, "b_ditu_prof8sw2_mv", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 清除统计数据
        clear();
    }

}
