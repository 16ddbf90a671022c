/*
 * Declares the settings the route library reads from the host app: identity and reporting values,
 * the prefix that marks Flutter URLs, how containers are opened and closed, the Dart entry point
 * and VM arguments, plugin registration, when the engine starts and which activity type hosts
 * pages.
 */
package com.sankuai.mtflutter.mt_flutter_route.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteContainerInterface;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.util.Map;

public interface RouteConfigProvider {
    /**
     * Choices for when the Flutter engine is started; DefaultRouteConfigProvider returns
     * FLUTTER_ACTIVITY_CREATED.
     */
    enum EngineStartStrategy {
        /**
         * 立即启动
         */
        IMMEDIATELY,
        /**
         * 任一 Activity 创建时启动
         */
        ANY_ACTIVITY_CREATED,
        /**
         * Flutter Activity 创建时再启动
         */
        FLUTTER_ACTIVITY_CREATED
    }

    /**
     * Picks the activity class that openContainer builds for Flutter routes: STANDARD uses
     * FlutterRouteBaseActivity and FRAGMENT_ACTIVITY uses FlutterRouteFragmentActivity.
     */
    public enum FlutterContainerType {
        STANDARD,
        FRAGMENT_ACTIVITY
    }

    /**
     * 是否为调试模式
     */
    public boolean isDebug();

    /**
     * 区分登录用户的唯一标识
     */
    @Nullable
    public String getUserId();

    /**
     * 标识客户端设备的唯一标识
     */
    @Nullable
    public String getUuid();

    /**
     * 获取 ApplicationContext
     */
    @NonNull
    public Context getApplicationContext();


    /**
     * 应用的 appId
     */
    public int getAppId();

    /**
     * 上报 token
     */
    @NonNull
    public String getMetricsToken();

    /**
     * 获取 appName
     */
    @Deprecated
    @NonNull
    public String getAppName();

    /**
     * 打开页面容器
     */
    public void openContainer(@NonNull Context context,
                              @NonNull String url,
                              @Nullable Object data,
                              int requestCode);

    /**
     * 关闭容器
     */
    public void closeContainer(@NonNull FlutterRouteContainerInterface routeContainer);

    /**
     * 获取 DartEntryPoint
     */
    @NonNull
    public DartExecutor.DartEntrypoint getDartEntryPoint();

    /**
     * 返回值非空表示使用自定义 Dart 虚拟机参数，可为 null
     */
    @Nullable
    public String[] getDartVmArgs();

    /**
     * 性能上报使用的 appName
     */
    @NonNull
    public String getPerfAppName();

    /**
     * Flutter 路由的 URL 前缀，如 mtflutter://mtflutter.sankuai.com/mtf，
     * 用以区分 Flutter 路由与其他 Activity 路由
     */
    @NonNull
    public String getUrlPrefix();

    /**
     * 用于在引擎创建时进行特定 Plugin 注册
     */
    public void registerPlugins(@NonNull PluginRegistry plugins);

    /**
     * 决定引擎启动时机的策略
     */
    @NonNull
    public EngineStartStrategy whenEngineStart();

    /**
     * Activity type used when a Flutter page needs a new activity; the default implementation
     * returns STANDARD.
     */
    @NonNull
    public FlutterContainerType getContainerType();

    /**
     * 是否允许无页面（pageless）路由导航
     */
    boolean allowsPagelessNavigation();

    /**
     * Extra named options for the host; may be null, which is what the default implementation
     * returns.
     */
    @Nullable
    public Map<String, Object> getCustomOptions();
}
