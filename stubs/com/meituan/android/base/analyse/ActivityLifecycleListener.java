// Stand-in for the base analytics library's lifecycle listener: told when a page starts and
// stops.
package com.meituan.android.base.analyse;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onStart(Activity activity);

    void onStop(Activity activity);
}
