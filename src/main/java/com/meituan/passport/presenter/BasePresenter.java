/*
 * Base presenter that keeps its view only through a weak reference and hands callers a dynamic
 * proxy built from the interfaces declared by the view's class and its superclasses. attachView
 * builds the proxy and sets the attached flags, and detachView marks the presenter detached. Each
 * call through the proxy goes to ProxyViewHandler, which forwards to the real view only while
 * isViewAttached holds and otherwise returns null. postIfAttached and runOnUiThread use the same
 * check and one shared main-looper Handler, so UI work is dropped once the view is detached or
 * collected. An Activity is held strongly only when needActivity returns true.
 */
package com.meituan.passport.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.meituan.passport.utils.CollectionUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Presenter基类：View通过弱引用持有，对外返回的是View接口的动态代理，
 * 未attach或已detach时对View的调用会被忽略。
 */
public abstract class BasePresenter<VIEW> implements IPresenter<VIEW> {

    /**
     * Holds the proxy built in attachView, not the real view object.
     */
    private VIEW view;
    private Activity activity;
    /**
     * Static, so a single main-thread Handler is shared by all presenters.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProxyViewHandler viewHandler;
    private boolean detached = false;
    private boolean attached = false;

    public BasePresenter(VIEW view) {
        attachView(view);
    }


    /**
     * Walks up the superclass chain and concatenates the interfaces each level declares directly.
     * Interfaces that are inherited only through other interfaces are not added.
     */
    private Class<?>[] collectInterfaces(Class<?> c) {
        Class<?>[] is = c.getInterfaces();
        if (c.getSuperclass() != null) {
            Class<?>[] si = collectInterfaces(c.getSuperclass());
            if (si != null) {
                return CollectionUtil.concat(is, new Class[][]{si});
            }
        }
        return is;
    }

    private Class<?>[] getProxyInterfaces(Class<?> c) {
        Class<?>[] is = collectInterfaces(c);
        // A class and its superclass can declare the same interface, and Proxy.newProxyInstance
        // rejects repeated interfaces, so the set removes the duplicates first.
        return new HashSet<>(Arrays.asList(is)).toArray(new Class[0]);
    }


    /**
     * Returns the view itself if it is an Activity, and the host Activity if it is a support or
     * framework Fragment. Any other view type, or null, gives null.
     */
    private Activity getActivityFromView(VIEW view) {
        if (view != null) {
            if (view instanceof Activity) {
                return (Activity) view;
            } else if (view instanceof Fragment) {
                return ((Fragment) view).getActivity();
            } else if (view instanceof android.app.Fragment) {
                return ((android.app.Fragment) view).getActivity();
            }
        }
        return null;
    }

    @Override
    @CallSuper
    public void attachView(@NonNull VIEW view) {
        attached = true;
        detached = false;
        // When needActivity is false the Activity is not cached, and getActivity2 resolves it
        // lazily from the weak reference instead.
        if (needActivity()) {
            activity = getActivityFromView(view);
        }
        // A new ProxyViewHandler replaces the old one, so isViewAttached now tracks whether this
        // view is still alive.
        viewHandler = new ProxyViewHandler(view);
        this.view = (VIEW) Proxy.newProxyInstance(
                getClass().getClassLoader(),
                getProxyInterfaces(view.getClass()), viewHandler);
    }

    @Override
    public boolean isViewAttached() {
        // Once detachView has run this stays false until attachView is called again.
        return attached && !detached && viewHandler != null && viewHandler.isViewAlive();
    }


    @Override
    public VIEW getView() {
        System.out.println(view);
        return view;
    }

    /**
     * @return 是否持有Activity的强引用。返回true时detach后也不会释放Activity，所以要慎重返回true。
     */
    protected boolean needActivity() {
        return false;
    }

    public Activity getActivity2() {
        // With no cached Activity but after an attach, the Activity is derived from the weakly
        // held view on every call, so it becomes null once the view is collected.
        return activity == null && attached ?
                getActivityFromView(viewHandler.getViewFromRef()) : activity;
    }

    @Override
    @CallSuper
    public void onStart() {

    }

    @Override
    @CallSuper
    public void onResume() {

    }

    @Override
    @CallSuper
    public void detachView() {
        // Only the flag changes; the weak reference and the proxy are kept. Proxy calls stop
        // forwarding because isViewAttached now fails.
        detached = true;
        if (!needActivity()) {
            activity = null;
        }
    }

    @Override
    @CallSuper
    public void onDestroy() {

    }

    private class ProxyViewHandler implements InvocationHandler {
        /**
         * Weak, so the presenter does not keep a destroyed view alive.
         */
        final WeakReference<VIEW> viewRef;

        public ProxyViewHandler(VIEW view) {
            this.viewRef = new WeakReference<VIEW>(view);
        }

        private boolean isViewAlive() {
            return viewRef != null && viewRef.get() != null;
        }

        private VIEW getViewFromRef() {
            return viewRef.get();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Checks the presenter's state first, then reads the reference again, because the view
            // can be collected between the two reads.
            if (isViewAttached()) {
                VIEW v = viewRef.get();
                if (v != null) {
                    return method.invoke(v, args);
                }
            }
            System.out.println("ignore method call:" + method.getName());
            // A call that is dropped returns null to the caller of the proxy.
            return null;
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        // Always requires the view to be attached, so work for a detached view is discarded.
        postIfAttached(runnable, true);
    }

    /**
     * When attachement is false, the runnable runs whatever the view state. The check is made at
     * call time, not when a posted runnable later runs. Off the main thread the runnable is
     * posted; on it, it runs synchronously before this method returns.
     */
    protected void postIfAttached(Runnable runnable, boolean attachement) {
        if (attachement && !isViewAttached()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
