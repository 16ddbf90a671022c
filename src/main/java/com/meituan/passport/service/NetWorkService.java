/*
 * Holds the shared state of each passport network service: weak references to the host fragment or
 * activity, the success and failed callbacks, and the request params. start runs when called
 * directly or from onClick. It calls params.prepare() and then execute, but only when
 * params.isValid() is true. Subclasses call getActivity to get a live host and build exception
 * handlers that report errors to the stored failed callbacks.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.request.BaseParams;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class NetWorkService<T extends BaseParams, R> implements INetWorkService<T, R> {

    /**
     * Weak references let the host be collected while a request is pending, and the getters turn a
     * cleared reference into null.
     */
    private WeakReference<Fragment> fragmentRef;

    private WeakReference<FragmentActivity> activityRef;

    private SuccessCallBacks<R> successCallbacks;

    private FailedCallbacks failedCallbacks;

    protected T params;

    protected abstract void execute();

    @Override
    public void setFragment(Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activityRef = new WeakReference<FragmentActivity>(activity);
    }

    @Override
    public void setFailedCallbacks(FailedCallbacks failedCallbacks) {
        this.failedCallbacks = failedCallbacks;
    }

    @Override
    public void setSuccessCallbacks(SuccessCallBacks<R> successCallbacks) {
        this.successCallbacks = successCallbacks;
    }

    @Override
    public void setParams(T params) {
        this.params = params;
    }

    protected ExceptionHandler createFragmentExceptionHandler(Fragment fragment) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(fragment, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(fragment, getFailedCallbacks()))
                .build();
    }

    /**
     * The two handlers are chained in order, API errors first, and both report to the failed
     * callbacks as they stand at the time of this call.
     */
    protected ExceptionHandler createActivityExceptionHandler(FragmentActivity activity) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();
    }

    @Override
    public void start() {
        // setParams must be called first, since params is dereferenced here.
        if (params.isValid()) {
            params.prepare();
            execute();
        }
    }

    public SuccessCallBacks<R> getSuccessCallbacks() {
        return successCallbacks;
    }

    public FailedCallbacks getFailedCallbacks() {
        return failedCallbacks;
    }

    /**
     * activityRef wins whenever it was set, even if it has since been cleared, so setting both and
     * then losing the activity gives null without trying the fragment. With only a fragment set,
     * its activity is used only while the fragment is added. A finishing activity also gives null.
     */
    protected FragmentActivity getActivity() {
        FragmentActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            activity = fragment != null && fragment.isAdded() ? fragment.getActivity() : null;
        }
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /**
     * Returns null unless a fragment was set, is still referenced and is added.
     */
    protected Fragment getFragment() {
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        start();
    }

}
