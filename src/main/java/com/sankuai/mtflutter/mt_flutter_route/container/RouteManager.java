/*
 * Process-wide singleton that owns the shared Flutter engine, the container manager and a weak
 * reference to the last resumed activity. init takes effect only once: it stores the config
 * provider, registers activity and process lifecycle callbacks, sets up monitoring and may start
 * the engine depending on the configured strategy. Otherwise getEngine or getFlutterJNI create the
 * engine lazily, with begin and end timing events around creation. The engine stays in
 * FlutterEngineCache under a fixed id until destroy removes it.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.mtflutter.mt_flutter_route.config.RouteConfigProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.ModuleInfo;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor.DartExceptionMonitor;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors.Event;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors.MonitorCenter;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

@SuppressLint("StaticFieldLeak")
public class RouteManager {
    private static RouteManager instance;

    /**
     * Key used both to store the engine in FlutterEngineCache and to remove it in destroy.
     */
    private static final String MTF_ENGINE_CACHE_ID = "mt_flutter_route";

    private RouteConfigProvider mConfigProvider;
    @SuppressLint("StaticFieldLeak")
    private ContainerManager mContainerManager;
    private WeakReference<Activity> mCurrentActivityRef;
    private FlutterEngine mFlutterEngine;
    private FlutterJNI mFlutterJNI;
    /**
     * Static and never reset, not even by destroy, so any init call after the first is ignored.
     */
    private static boolean sDidInit = false;

    public static RouteManager getInstance() {
        if (instance == null) {
            instance = new RouteManager();
        }
        return instance;
    }

    public RouteConfigProvider getConfig() {
        return mConfigProvider;
    }

    public void init(@NonNull RouteConfigProvider provider) {
        // Later calls return here and keep the first provider.
        if (sDidInit) return;
        mConfigProvider = provider;
        mContainerManager = new ContainerManager();
        if (mConfigProvider != null) {
            Logger.log("registerActivityLifecycleCallbacks");
            // The activity callbacks track the current activity and may start the engine; the
            // process observer forwards app lifecycle changes to Flutter.
            getApplication().registerActivityLifecycleCallbacks(this.mLifecycleCallbacks);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new RouteLifecycleObserver());
        }
        ModuleInfo info = ModuleInfo.createFromAssets(mConfigProvider.getApplicationContext());
        AppProvider.init(mConfigProvider, info);
        DartExceptionMonitor.getInstance().init(mConfigProvider, info);
        sDidInit = true;

        // IMMEDIATELY builds the engine during init, ANY_ACTIVITY_CREATED waits for the next
        // onActivityCreated, and any other strategy leaves it to the first getEngine or
        // getFlutterJNI call.
        if (getConfig().whenEngineStart() == RouteConfigProvider.EngineStartStrategy.IMMEDIATELY) {
            ensureEnginePrepared();
        }
    }



    public FlutterEngine getEngine() {
        ensureEnginePrepared();
        return mFlutterEngine;
    }

    public FlutterJNI getFlutterJNI() {
        ensureEnginePrepared();
        return mFlutterJNI;
    }

    private void ensureEnginePrepared() {
        // Creation happens only while no engine exists; after destroy clears it, the next call
        // builds a new one.
        if (mFlutterEngine != null) return;
        Event beginEvent = new Event(Event.EventType.ENGINE_INIT_TIME, "ENGINE_INIT_BEGIN", "");
        MonitorCenter.getInstance().collect(beginEvent);
        createEngine();
        Event endEvent = new Event(Event.EventType.ENGINE_INIT_TIME, "ENGINE_INIT_END", "");
        MonitorCenter.getInstance().collect(endEvent);
    }

    private void createEngine() {
        Logger.log("createEngine");
        // Kept so getFlutterJNI returns the same JNI instance the engine was built with.
        mFlutterJNI = new FlutterJNI();
        FlutterLoader loader = FlutterInjector.instance().flutterLoader();
        // The trailing true is FlutterEngine's automaticallyRegisterPlugins flag, so generated
        // plugins are registered in addition to those the provider adds next.
        mFlutterEngine = new FlutterEngine(mConfigProvider.getApplicationContext(), loader, mFlutterJNI, mConfigProvider.getDartVmArgs(), true);
        // Plugins are registered before the Dart entry point runs, so they are available from the
        // Dart code's first call.
        initPluginRegistry();
        mFlutterEngine.getDartExecutor().executeDartEntrypoint(mConfigProvider.getDartEntryPoint());
        FlutterEngineCache.getInstance().put(MTF_ENGINE_CACHE_ID, mFlutterEngine);
    }

    private void initPluginRegistry() {
        if (getConfig() != null){
            getConfig().registerPlugins(getPluginRegistry());
        }
    }

    public ContainerManager getContainerManager() {
        return mContainerManager;
    }

    private Application getApplication() {
        return (Application) getConfig().getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
    }

    public PluginRegistry getPluginRegistry() {
        // Reads the engine directly, so it needs an existing engine, as in initPluginRegistry,
        // which runs right after the engine is built.
        return mFlutterEngine.getPlugins();
    }

    public FlutterRouteContainerInterface getPagelessRouteContainer() {
        // Null when the config disallows pageless navigation.
        if (getConfig().allowsPagelessNavigation()) {
            return getContainerManager().getPagelessRouteContainer();
        }
        return null;
    }

    /**
     * Clears only the engine and the current activity; config and container manager stay, so a
     * later getEngine builds a fresh engine.
     */
    public void destroy() {
        if (mFlutterEngine != null) {
            mFlutterEngine.destroy();
        }
        FlutterEngineCache.getInstance().remove(MTF_ENGINE_CACHE_ID);
        mFlutterEngine = null;
        mCurrentActivityRef = null;
    }

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (getConfig().whenEngineStart() == RouteConfigProvider.EngineStartStrategy.ANY_ACTIVITY_CREATED) {
                ensureEnginePrepared();
            }
        }

        public void onActivityStarted(@NonNull Activity activity) {
        }

        public void onActivityResumed(@NonNull Activity activity) {
            // Every resumed activity, of any type, becomes the current one.
            mCurrentActivityRef = new WeakReference<>(activity);
        }

        public void onActivityPaused(@NonNull Activity activity) {
        }

        public void onActivityStopped(@NonNull Activity activity) {
        }

        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        public void onActivityDestroyed(@NonNull Activity activity) {
            // Cleared only if the destroyed activity is still the current one, so a late destroy
            // of an older activity keeps the newer reference.
            if (mCurrentActivityRef != null && mCurrentActivityRef.get() == activity) {
                mCurrentActivityRef = null;
            }
        }
    };

    void updateAppLifecycle(@NonNull String appLifecycleState) {
        // Does nothing before init or while the container manager has no method channel.
        if (getContainerManager() != null) {
            MethodChannel methodChannel = getContainerManager().getMethodChannel();
            if (methodChannel != null) {
                methodChannel.invokeMethod("onAppLifecycle", appLifecycleState);
            }
        }
    }
}
