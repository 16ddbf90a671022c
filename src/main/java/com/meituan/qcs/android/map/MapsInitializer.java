package com.meituan.qcs.android.map;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 地图的初始化类
 *
 * @deprecated
 * {@link MapView#MapView(Context)}
 * {@link AbstractMapView#AbstractMapView(Context, int, Platform)}
 * {@link AbstractMapView#AbstractMapView(Context, int, Platform, String)}
 */
@Deprecated
public class MapsInitializer {

    /**
     * The constructor is private because this class is only used through its static members.
     */
    private MapsInitializer() {

    }

    @Deprecated
    private static IReporterAdapter reporterAdapter;

    /**
     * 设置用于上报的适配器，传入 null 时不生效
     */
    @Deprecated
    public static void setReporterAdapter(IReporterAdapter iReporterAdapter) {
        // A null argument is ignored. The no-op adapter from the static block stays until a real
        // one is set, so getReporterAdapter never returns null.
        if (iReporterAdapter != null) {
            reporterAdapter = iReporterAdapter;
        }
    }

    @Deprecated
    public static IReporterAdapter getReporterAdapter() {
        return reporterAdapter;
    }

    /**
     * 无任何效果
     */
    @Deprecated
    public static void setEnabled(boolean enabled) {
    }

    @Deprecated
    public interface IReporterAdapter {
        /**
         * 上报Event
         *
         * @param category 事件的分类
         * @param action   事件名
         * @param content  事件内容
         */
        void reportEvent(String category, String action, String content);

        /**
         * 上报数值信息
         *
         * @param name    名称
         * @param metrics 指标的map
         */
        void reportMetrics(@NonNull String name, @NonNull Map<String, Number> metrics);

        /**
         * 上报错误信息
         *
         * @param name 错误的类型
         * @param ex   错误堆栈
         */
        void reportError(@NonNull String name, @NonNull Throwable ex);
    }

    static {
        // The default adapter drops every report, so callers can report without a null check
        // before an adapter is set.
        reporterAdapter = new IReporterAdapter() {
            @Override
            public void reportEvent(String category, String action, String content) {
                // ignore
            }

            @Override
            public void reportMetrics(@NonNull String name, @NonNull Map<String, Number> metrics) {
                // ignore
            }

            @Override
            public void reportError(@NonNull String name, @NonNull Throwable ex) {
                // ignore
            }
        };
    }
}
