/*
 * Static entry points that forward to the shared JS engine and to JSBundleManager. The deprecated
 * initBundle ignores its context and calls loadBundle.
 */
package com.dianping.picassocontroller;

import android.content.Context;

import com.dianping.picassocontroller.jse.SingletonJSEngine;

public class PicassoControllerUtils {

    @Deprecated
    public static void initEngine(Context context, Class delegateClass) {
        SingletonJSEngine.getInstance(context).init(delegateClass);
    }

    /**
     * @deprecated Please call loadBundle()
     */
    @Deprecated
    public static void initBundle(Context context,  String buildFile, String cacheFile) {
        // The context argument is unused.
        PicassoControllerUtils.loadBundle(buildFile, cacheFile);
    }

    public static void loadBundle(String buildFile, String cacheFile) {
        JSBundleManager.loadBundle(buildFile, cacheFile);
    }
}
