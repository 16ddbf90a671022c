// Stand-in for the Flutter engine's ShimPluginRegistry: it lets plugins of the older embedding,
// which register themselves through a PluginRegistry.Registrar, join an engine of the newer one.
// Each registrar hands its plugin the engine's messenger and application context and the activity
// that the engine is attached to, and passes the plugin's activity and permission result
// listeners on to that activity.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Every registrar reads the bindings that the single aggregator plugin records, so a registrar
 * made before the engine or an activity attaches still sees them later. Unlike Flutter's
 * ShimPluginRegistry, registrarFor ignores its key. A key already in use gets another registrar
 * instead of an IllegalStateException, and no plugin is recorded under the key.
 */
public class ShimPluginRegistry {
    private final List<ShimRegistrar> registrars = new ArrayList<>();
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ShimRegistrarAggregator());
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        ShimRegistrar registrar = new ShimRegistrar();
        registrars.add(registrar);
        return registrar;
    }

    /** The one plugin of the engine that stands for all the registrars. */
    private class ShimRegistrarAggregator implements FlutterPlugin, ActivityAware {
        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityBinding = binding;
            for (ShimRegistrar registrar : registrars) {
                registrar.addListenersTo(binding);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            activityBinding = null;
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            activityBinding = null;
        }
    }

    private class ShimRegistrar implements PluginRegistry.Registrar {
        private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>();
        private final List<PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners =
                new ArrayList<>();

        @Override
        public Activity activity() {
            return activityBinding != null ? activityBinding.getActivity() : null;
        }

        @Override
        public BinaryMessenger messenger() {
            return pluginBinding != null ? pluginBinding.getBinaryMessenger() : null;
        }

        @Override
        public Context context() {
            return pluginBinding != null ? pluginBinding.getApplicationContext() : null;
        }

        @Override
        public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.add(listener);
            if (activityBinding != null) {
                activityBinding.addActivityResultListener(listener);
            }
            return this;
        }

        @Override
        public PluginRegistry.Registrar addRequestPermissionsResultListener(
                PluginRegistry.RequestPermissionsResultListener listener) {
            permissionsResultListeners.add(listener);
            if (activityBinding != null) {
                activityBinding.addRequestPermissionsResultListener(listener);
            }
            return this;
        }

        void addListenersTo(ActivityPluginBinding binding) {
            for (PluginRegistry.ActivityResultListener listener : activityResultListeners) {
                binding.addActivityResultListener(listener);
            }
            for (PluginRegistry.RequestPermissionsResultListener listener : permissionsResultListeners) {
                binding.addRequestPermissionsResultListener(listener);
            }
        }
    }
}
