/*
 * Declares the events a host activity forwards to a registered listener: lifecycle stages,
 * activity and permission results, saved state and back presses. For onBackPressed, true means the
 * listener consumed the event; the methods ending in 2 carry results with their arguments
 * unchanged.
 */
package com.meituan.android.yoda.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public interface IActivityLifecycleCallback {

    void onActivityCreated2(Activity activity, Bundle savedInstanceState);

    void onActivityResult2(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onActivityAttached(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    boolean onBackPressed();
}
