package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * The app's Flutter plugins, registered with each engine as it is made (the engine calls
 * registerWith). Plugins of the older embedding register through the shim's registrars.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        com.meituan.qcs.r.dart_exception_hint.plugins.DartExceptionHintPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.meituan.qcs.r.dart_exception_hint.plugins.DartExceptionHintPlugin"));
        com.sankuai.plugin.fluttercat.FlutterCatPlugin.register(
                shimPluginRegistry.registrarFor("com.sankuai.plugin.fluttercat.FlutterCatPlugin"));
        com.sankuai.plugin.flutter_lx.FlutterLxPlugin.register(
                shimPluginRegistry.registrarFor("com.sankuai.plugin.flutter_lx.FlutterLxPlugin"));
        com.sankuai.plugin.fluttermetricsplugin.FlutterMetricsPlugin.register(
                shimPluginRegistry.registrarFor("com.sankuai.plugin.fluttermetricsplugin.FlutterMetricsPlugin"));
        com.sankuai.kmm_flutter_mapi.KmmFlutterMapiPlugin.register(
                shimPluginRegistry.registrarFor("com.sankuai.kmm_flutter_mapi.KmmFlutterMapiPlugin"));
        flutterEngine.getPlugins().add(new com.sankuai.mtflutter.mt_flutter_route_plugin.FlutterRoutePlugin());
        com.sankuai.mtflutterknb.MtFlutterKnbPlugin.register(
                shimPluginRegistry.registrarFor("com.sankuai.mtflutterknb.MtFlutterKnbPlugin"));
        com.example.mtf_toast.MtfToastPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.example.mtf_toast.MtfToastPlugin"));
        com.sankuai.pai.paidian_compass.PaidianCompassPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.sankuai.pai.paidian_compass.PaidianCompassPlugin"));
        com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin"));
        com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin"));
    }
}
