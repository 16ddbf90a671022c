/*
 * Static helpers that check a tag against the blacklist in the shared type config and build the
 * library's own Log records, one from a caught exception and one carrying an upload's outcome and
 * size.
 */
package com.meituan.android.common.kitefly;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志相关工具类
 */
class LogUtils {

    /**
     * 判断是否在黑名单内
     * @param tag 日志tag
     * @return true : 在黑名单内
     */
    static boolean isInblackList(String tag) {
        // False while the config or its black_list is not loaded, so no tag is blocked before
        // configuration arrives.
        return TypeConfig.configBean != null && TypeConfig.configBean.black_list != null && TypeConfig.configBean.black_list.contains(tag);
    }

    /**
     * 添加本地异常
     * @param e 捕获到的异常
     * @return 将异常日志封装返回
     */
    static Log reportLocalCrash(Throwable e) {
        // The full stack trace becomes the log message; a null throwable or a failure while
        // building gives null, and that failure is printed only in debug mode.
        try {
            if (e != null) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.Builder builder = new Log.Builder(sw.toString());
                builder.tag("catchexception");
                builder.status(1);
                builder.reportChannel("fe_perf_report");
                builder.ts(System.currentTimeMillis());
                Map<String, Object> optional = new HashMap<>();
                optional.put("source", "kitefly crash");
                optional.put("crashVersion", "2.1.53");
                builder.optional(optional);
                return builder.build();
            }
        } catch (Throwable e1) {
            if (KiteFly.isDebug) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 添加丢失率统计日志
     * @param reportResult 上报结果
     * @param traffic 流量
     * @param createdTime log创建时间
     * @return 封装后的日志
     */
    static Log reportLocalRatio(boolean reportResult, long traffic, long createdTime) {
        Log.Builder builder = new Log.Builder("");
        builder.tag("KiteflyRatio");
        builder.status(1);
        builder.reportChannel("fe_config_report");
        builder.ts(System.currentTimeMillis());
        Map<String, Object> optional = new HashMap<>();
        // The outcome is stored as 1 or 0; traffic and creation time are passed through as given.
        optional.put("report_result", reportResult ? 1 : 0);
        optional.put("report_traffic", traffic);
        optional.put("report_createdTime", createdTime);
        builder.optional(optional);
        return builder.build();
    }

}
