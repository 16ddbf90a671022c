// Stand-in for the privacy SDK's location lifecycle: told the owner that its loaders are bound to.
package com.meituan.android.privacy.locate.lifecycle;

public interface LocateLifecycle {
    void onBind(LocateLifecycleOwner owner);
}
