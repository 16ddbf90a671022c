/*
 * Base for callbacks that act on a result only through a weakly held host, an activity or a
 * fragment chosen by the constructor. onSuccess routes the data to the matching abstract hook,
 * passing null once the host has been collected.
 */
package com.meituan.passport.successcallback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallBacks;

import java.lang.ref.WeakReference;

public abstract class SuccessCallback<T> implements SuccessCallBacks<T> {
    protected WeakReference<Fragment> fragmentRef;
    protected WeakReference<FragmentActivity> activityRef;

    public SuccessCallback(Fragment fragment) {
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    public SuccessCallback(FragmentActivity activity) {
        activityRef = new WeakReference<FragmentActivity>(activity);
    }

    protected abstract void onFragmentSuccess(T user, Fragment fragment);

    protected abstract void onActivitySuccess(T user, FragmentActivity activity);

    @Override
    public void onSuccess(T data) {
        // The activity reference is checked first; each constructor sets only one of the two, so
        // one hook runs per result.
        if (activityRef != null) {
            onActivitySuccess(data, activityRef.get());
        } else if (fragmentRef != null) {
            onFragmentSuccess(data, fragmentRef.get());
        }
    }
}
