// Stand-in for the Flutter engine's FlutterActivity: an activity that shows one FlutterView of an
// engine. The engine is the subclass's (provideFlutterEngine) or a new one of its own; the view is
// attached to it while the activity is started, and the engine follows the activity's lifecycle
// and hears its activity and permission results (the engine hands them on to the plugins when it
// is attached to an activity, whoever attached it).
package io.flutter.embedding.android;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * Shows one FlutterView of an engine taken from provideFlutterEngine, or else built, owned and
 * later destroyed; unlike Flutter's activity, it reads no cached engine id from the intent.
 */
public class FlutterActivity extends Activity implements LifecycleOwner, ExclusiveAppComponent<Activity> {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;
    private FlutterView flutterView;
    private PlatformPlugin platformPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, FlutterInjector.instance().flutterLoader(),
                    new FlutterJNI(), null, true);
            ownsEngine = true;
        }
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().attachToActivity(this, getLifecycle());
        }
        platformPlugin = providePlatformPlugin(this, flutterEngine);
        configureFlutterEngine(flutterEngine);
        flutterView = new FlutterView(this, getRenderMode());
        setContentView(flutterView);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Only attaches the view; on the first start Flutter's activity also runs the Dart
        // entrypoint, which never happens here.
        flutterView.attachToFlutterEngine(flutterEngine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsInactive();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsPaused();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (shouldAttachEngineToActivity() && flutterEngine != null) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
        if (platformPlugin != null) {
            platformPlugin.destroy();
        }
        if (ownsEngine && flutterEngine != null) {
            flutterEngine.destroy();
        }
        flutterEngine = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is not handed to the engine's activity control surface, as Flutter's activity
        // does.
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * The body is empty here; Flutter's activity registers the generated plugins in it unless the
     * engine is a cached one.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    public RenderMode getRenderMode() {
        return getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.opaque
                ? RenderMode.surface : RenderMode.texture;
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        String mode = getIntent() == null ? null
                : getIntent().getStringExtra(FlutterActivityLaunchConfigs.EXTRA_BACKGROUND_MODE);
        return mode == null ? FlutterActivityLaunchConfigs.BackgroundMode.opaque
                : FlutterActivityLaunchConfigs.BackgroundMode.valueOf(mode);
    }

    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    @Override
    public void detachFromFlutterEngine() {
        flutterView.detachFromFlutterEngine();
    }

    @Override
    public Activity getAppComponent() {
        return this;
    }
}
