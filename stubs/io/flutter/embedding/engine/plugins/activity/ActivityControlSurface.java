// Stand-in for the Flutter engine's ActivityControlSurface: attaches the engine (and so its
// activity-aware plugins) to one activity at a time.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;

import io.flutter.embedding.android.ExclusiveAppComponent;

public interface ActivityControlSurface {
    void attachToActivity(ExclusiveAppComponent<Activity> appComponent, Lifecycle lifecycle);

    void detachFromActivity();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
