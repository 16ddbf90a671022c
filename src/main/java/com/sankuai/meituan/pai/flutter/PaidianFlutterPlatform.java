/*
 * Supplies the Flutter route container with the app's settings, reading most values from
 * BaseConfigCommon through the PaiApplication passed in. It also registers a native map view
 * factory on top of the default plugin setup.
 */
package com.sankuai.meituan.pai.flutter;

import android.app.Activity;
import android.content.Context;

import com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin;
import com.sankuai.meituan.pai.base.Navigator;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.mtflutter.mt_flutter_route.config.DefaultRouteConfigProvider;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Configures the Flutter container for this app: identity, metrics, debug flags and engine start
 * timing. The engine registers the generated plugins itself (RouteManager builds it so).
 */
public class PaidianFlutterPlatform extends DefaultRouteConfigProvider {

    public static final int APP_ID = 124;

    private PaiApplication app;

    public PaidianFlutterPlatform(final PaiApplication app) {
        this.app = app;
    }

    @Override
    public void registerPlugins(PluginRegistry registry) {
        // The default registration runs first, then the map factory is added to the shared
        // PlatformViewRegistry under the map plugin's view type.
        super.registerPlugins(registry);
        PlatformViewRegistry.shared()
                .registerViewFactory(QcsFlutterMapPlugin.getViewType(), QcsFlutterMapPlugin.getMapFactory());
    }

    @Override
    public String getUuid() {
        return BaseConfigCommon.getInstance(app).getUuid();
    }

    @Override
    public String getPerfAppName() {
        // Debug builds report under a separate test app name, which keeps their metrics apart.
        return BaseConfigCommon.isDebug()? "pai_android_test": "pai_android";
    }

    @Override
    public String getMetricsToken() {
        return BaseConfigCommon.isDebug() ? "YOUR_DEBUG_METRICS_TOKEN" : "YOUR_METRICS_TOKEN";
    }

    @Override
    public Context getApplicationContext() {
        return this.app;
    }

    public void openNativeContainer(Context ctx, String routerUrl) {
        // The Context must be an Activity; any other Context fails the cast with
        // ClassCastException.
        Navigator.Companion.open((Activity)ctx, routerUrl);
    }

    @Override
    public boolean isDebug() {
        return BaseConfigCommon.isDebug();
    }

    /**
     * Returns the same flag as isDebug.
     */
    public boolean isMtFlutterDebug() {
        return BaseConfigCommon.isDebug();
    }

    @Override
    public EngineStartStrategy whenEngineStart() {
        // The engine starts as soon as any activity is created.
        return EngineStartStrategy.ANY_ACTIVITY_CREATED;
    }

    @Override
    public int getAppId() {
        return APP_ID;
    }

    public String initialRoute() {
        // Flutter starts at its root route.
        return "/";
    }

}
