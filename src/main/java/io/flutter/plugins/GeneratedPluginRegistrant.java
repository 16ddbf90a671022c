package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;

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
        // It makes its pickers for the activity it is registered with, so it is registered once the
        // engine is attached to a page (the shared engine is made on the application, before any).
        flutterEngine.getPlugins().add(new RegisterWithActivity(
                shimPluginRegistry.registrarFor("com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin")));
        com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.meituan.qcs.qcsfluttermap.QcsFlutterMapPlugin"));
    }

    /**
     * The shop task plugin, registered through its registrar when the engine is first attached to
     * an activity (as an activity-aware plugin is told of it); it follows later pages itself.
     */
    private static final class RegisterWithActivity implements FlutterPlugin, ActivityAware {
        private final PluginRegistry.Registrar registrar;
        private boolean registered;

        RegisterWithActivity(PluginRegistry.Registrar registrar) {
            this.registrar = registrar;
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            if (!registered) {
                registered = true;
                com.sankuai.pai.paidian_shoptask.ISCPaidianBusinessPlugin.registerWith(registrar);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
        }
    }
}
