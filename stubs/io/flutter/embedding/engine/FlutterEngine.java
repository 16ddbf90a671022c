// Stand-in for the Flutter engine's FlutterEngine, a host that is not rebuilt here: no Dart VM and
// no renderer. It keeps what the app's code reaches through it: the Dart executor (the message
// pipe, see DartExecutor), the plugins it has attached, the lifecycle and platform channels and
// the activity that plugins are attached to. With automaticallyRegisterPlugins it registers the
// app's plugins through io.flutter.plugins.GeneratedPluginRegistrant, as the engine does.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loader and the VM arguments are ignored, and the JNI is only stored, so no native engine
 * starts and no Dart runs, unlike Flutter's engine. The executor, the channels and the plugin
 * registry are plain objects kept for the engine's life.
 */
public class FlutterEngine {
    private final Context context;
    private final FlutterJNI flutterJNI;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel();
    private final PlatformChannel platformChannel = new PlatformChannel();
    private final Plugins plugins;

    public FlutterEngine(Context context, FlutterLoader flutterLoader, FlutterJNI flutterJNI,
                         String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this.context = context.getApplicationContext();
        this.flutterJNI = flutterJNI;
        // Made once the context is set: the plugins' binding hands it on.
        this.plugins = new Plugins();
        if (automaticallyRegisterPlugins) {
            try {
                Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                        .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // The app lists no plugins.
            } catch (Exception e) {
                // Flutter's engine logs a failed plugin registration and carries on. Here, any
                // failure other than a missing registrant class ends the constructor with an
                // IllegalStateException.
                throw new IllegalStateException("registering the app's plugins failed", e);
            }
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return plugins;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    /**
     * Only the plugins are removed, and the activity binding stays set. Flutter's destroy also
     * releases the native engine.
     */
    public void destroy() {
        plugins.removeAll();
    }

    private class Plugins implements PluginRegistry, ActivityControlSurface {
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> added = new LinkedHashMap<>();
        private final FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this, dartExecutor);
        private ActivityPluginBinding activityBinding;

        @Override
        public void add(FlutterPlugin plugin) {
            if (added.containsKey(plugin.getClass())) {
                return;
            }
            added.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
            if (plugin instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return added.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return added.get(pluginClass);
        }

        @Override
        public void remove(Class<? extends FlutterPlugin> pluginClass) {
            FlutterPlugin plugin = added.remove(pluginClass);
            if (plugin != null) {
                if (plugin instanceof ActivityAware && activityBinding != null) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
                plugin.onDetachedFromEngine(binding);
            }
        }

        @Override
        public void removeAll() {
            for (Class<? extends FlutterPlugin> pluginClass : added.keySet().toArray(new Class[0])) {
                remove(pluginClass);
            }
        }

        @Override
        public void attachToActivity(ExclusiveAppComponent<Activity> appComponent, Lifecycle lifecycle) {
            detachFromActivity();
            activityBinding = new ActivityPluginBinding(appComponent.getAppComponent(), lifecycle);
            for (FlutterPlugin plugin : added.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
                }
            }
        }

        @Override
        public void detachFromActivity() {
            if (activityBinding == null) {
                return;
            }
            for (FlutterPlugin plugin : added.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
            activityBinding = null;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return activityBinding != null && activityBinding.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            return activityBinding != null
                    && activityBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
