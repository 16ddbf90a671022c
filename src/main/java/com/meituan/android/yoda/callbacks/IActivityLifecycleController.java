/*
 * Internal contract for managing an activity's lifecycle callback and messenger set; BaseActivity
 * implements it with a single callback slot and an ArraySet of messengers.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;

import java.util.Set;

/**
 * Activity 生命周期管理的内部api.
 */
public interface IActivityLifecycleController {

    void setLifecycleCallback(@NonNull IActivityLifecycleCallback callback);

    boolean clearLifecycleCallback(@NonNull IActivityLifecycleCallback callback);

    void addMessenger(@NonNull IActivityMessenger messenger);

    Set<? extends IActivityMessenger> getMessengers();

    void removeMessenger(@NonNull IActivityMessenger messenger);
}
