// Stand-in for the bundle size monitor SDK (it watches the size of the state that pages save,
// above a threshold in KB): nothing is measured here.
package com.meituan.android.bundlelargemonitor;

import android.app.Application;

public class BundleLargeTool {
    public static final BundleLargeTool instance = new BundleLargeTool();

    public void init(Application application, int thresholdKb) {
    }
}
