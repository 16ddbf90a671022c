// Stand-in for the Flutter engine's FlutterFragment: a fragment that shows one FlutterView of an
// engine, the host activity's (FlutterFragmentActivity.provideFlutterEngine) or one of its own.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * Shows one FlutterView of an engine taken from its own provideFlutterEngine, then from a host
 * FlutterFragmentActivity, or else built, owned and destroyed with the fragment.
 */
public class FlutterFragment extends Fragment implements ExclusiveAppComponent<Activity> {
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;
    private PlatformPlugin platformPlugin;
    private FlutterView flutterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(getContext());
        if (flutterEngine == null && getActivity() instanceof FlutterFragmentActivity) {
            flutterEngine = ((FlutterFragmentActivity) getActivity()).provideFlutterEngine(getActivity());
        }
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(getContext(), FlutterInjector.instance().flutterLoader(),
                    new FlutterJNI(), null, true);
            ownsEngine = true;
        }
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().attachToActivity(this, getLifecycle());
        }
        platformPlugin = providePlatformPlugin(getActivity(), flutterEngine);
        if (getActivity() instanceof FlutterFragmentActivity) {
            ((FlutterFragmentActivity) getActivity()).configureFlutterEngine(flutterEngine);
        }
    }

    /** The engine this fragment shows; null lets the host activity's or a new one serve. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flutterView = new FlutterView(getContext(), getRenderMode());
        return flutterView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only attaches the view; Flutter's fragment also runs the Dart entrypoint on its first
        // start, which never happens here.
        flutterView.attachToFlutterEngine(flutterEngine);
    }

    @Override
    public void onResume() {
        super.onResume();
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        flutterEngine.getLifecycleChannel().appIsInactive();
    }

    @Override
    public void onStop() {
        super.onStop();
        flutterEngine.getLifecycleChannel().appIsPaused();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
        if (platformPlugin != null) {
            platformPlugin.destroy();
        }
        if (ownsEngine) {
            flutterEngine.destroy();
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return activity == null ? null : new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    public RenderMode getRenderMode() {
        // Always surface here; Flutter's fragment reads the render mode from its arguments, with
        // surface as the default.
        return RenderMode.surface;
    }

    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    @Override
    public void detachFromFlutterEngine() {
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
        }
    }

    @Override
    public Activity getAppComponent() {
        return getActivity();
    }
}
