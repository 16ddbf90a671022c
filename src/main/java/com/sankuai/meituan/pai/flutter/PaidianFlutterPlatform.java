package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin;
import com.sankuai.meituan.pai.base.Navigator;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.mtflutter.mt_flutter_route.flutterboost.FlutterBoost;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.MtFlutterPlatform;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import timber.log.Timber;

/**
 * Configures the Flutter container for this app: identity, metrics, debug flags and engine start
 * timing.
 */
public class PaidianFlutterPlatform extends MtFlutterPlatform {

    public static final int APP_ID = 124;

    private PaiApplication app;

    public PaidianFlutterPlatform(final PaiApplication app) {
        this.app = app;
        // Registers the generated plugins for each engine the container creates.
        pluginsRegister = new FlutterBoost.BoostPluginsRegister() {
            @Override
            public void registerPlugins(PluginRegistry pluginRegistry) {
                GeneratedPluginRegistrant.registerWith(pluginRegistry);
                Timber.b("插件注册完成");
            }
        };
    }

    @Override
    public void registerPlugins(PluginRegistry registry) {
        super.registerPlugins(registry);
        // Runs after the superclass registration. It adds the map platform view under the plugin's
        // own view type.
        FlutterBoost.instance().engineProvider().getPlatformViewsController().getRegistry()
                .registerViewFactory(QcsFlutterMapPlugin.getViewType(), QcsFlutterMapPlugin.getMapFactory());
    }

    @Override
    public String getUuid() {
        return BaseConfigCommon.getInstance(app).getUuid();
    }

    @Override
    public String getAppName() {
        // Debug builds report a separate app name and token so their metrics stay apart.
        return BaseConfigCommon.isDebug()? "pai_android_test": "pai_android";
    }

    @Override
    public String getMetricsToken() {
        return BaseConfigCommon.isDebug() ? "YOUR_DEBUG_METRICS_TOKEN" : "YOUR_METRICS_TOKEN";
    }

    @Override
    public Application getApplication() {
        return this.app;
    }

    @Override
    public void openNativeContainer(Context ctx, String routerUrl) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        Navigator.Companion.open((Activity)ctx, routerUrl);
    }

    @Override
    public boolean isDebug() {
        return BaseConfigCommon.isDebug();
    }

    @Override
    public boolean isMtFlutterDebug() {
        return BaseConfigCommon.isDebug();
    }

    @Override
    public int whenEngineStart() {
        // The engine starts as soon as any activity is created.
        return FlutterBoost.ConfigBuilder.ANY_ACTIVITY_CREATED;
    }

    @Override
    public int getAppId() {
        return APP_ID;
    }

    @Override
    public String initialRoute() {
        return "/";
    }

}
