/*
 * Extends the create, resume and destroy callbacks with stop and pause.
 */
package com.dianping.imagemanager.utils.lifecycle;

public interface FullLifecycleListener extends LifecycleListener {

    void onStop();

    void onPause();
}
