/*
 * Base for Retrofit loader callbacks that keeps only the application context of the given
 * activity, not the activity itself; getContext returns null when the activity passed in was null.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.retrofit2.androidadapter.CallLoaderCallbacks;

/**
 * 抽取 Callback 基类
 */

abstract class BaseCallLoaderCallbacks<T> extends CallLoaderCallbacks<T> {

    private Context context;

    public BaseCallLoaderCallbacks(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        if (fragmentActivity != null) {
            context = fragmentActivity.getApplicationContext();
        }
    }

    protected Context getContext() {
        return context;
    }
}
