// Stand-in for the Picasso controller's JavaScript engine (an engine host): runs no script; its
// JS thread is a handler thread that callbacks are posted to.
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SingletonJSEngine {

    private static SingletonJSEngine instance;
    private final Handler jsHandler;
    private Class delegateClass;
    private String bundle;

    private SingletonJSEngine() {
        HandlerThread thread = new HandlerThread("picasso-js");
        thread.start();
        jsHandler = new Handler(thread.getLooper());
    }

    public static synchronized SingletonJSEngine getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonJSEngine();
        }
        return instance;
    }

    /**
     * Ends this engine's JS thread; the next getInstance starts a fresh engine.
     */
    public void reset() {
        synchronized (SingletonJSEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
        jsHandler.getLooper().quitSafely();
    }

    /** Keeps the delegate class whose methods the scripts would call. */
    public void init(Class delegateClass) {
        this.delegateClass = delegateClass;
    }

    /** Keeps the base bundle that each page's script would run on. */
    public void loadBundle(String bundle) {
        this.bundle = bundle;
    }

    public boolean isJSThread() {
        return Looper.myLooper() == jsHandler.getLooper();
    }

    public Handler getJSHandler() {
        return jsHandler;
    }
}
