// Stand-in for the Flutter engine's ActivityPluginBinding: the activity that the engine is
// attached to, and its lifecycle.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

public class ActivityPluginBinding {
    private final Activity activity;
    private final Lifecycle lifecycle;

    public ActivityPluginBinding(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getLifecycle() {
        return lifecycle;
    }
}
