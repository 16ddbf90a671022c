/*
 * Declares the create, resume and destroy callbacks that a lifecycle observer receives.
 */
package com.dianping.imagemanager.utils.lifecycle;

public interface LifecycleListener {

    void onCreate();

    void onResume();

    void onDestroy();
}
