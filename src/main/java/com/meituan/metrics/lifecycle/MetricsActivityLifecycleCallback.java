/*
 * Interface for listeners of activity lifecycle steps; the manager below forwards only the resume,
 * pause and stop steps to it.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;

public interface MetricsActivityLifecycleCallback {
    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
