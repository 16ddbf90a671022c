// Stand-in for the Flutter engine's ActivityControlSurface: attaches the engine (and so its
// activity-aware plugins) to one activity at a time.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;

public interface ActivityControlSurface {
    void attachToActivity(ExclusiveAppComponent<Activity> appComponent, Lifecycle lifecycle);

    void detachFromActivity();
}
