/*
 * Stand-in for the MSI container's map API (MapContext), a host that is not in the program: one call of a
 * page's script on its map, the context it runs in and the answer it gets.
 */
package com.meituan.msi.lib.map.api;

import android.app.Activity;
import android.content.Context;

import com.meituan.msi.context.ContainerRuntime;

public interface MapContext {

    Context getContext();

    void onSuccess(Object result);

    void onError(int code, String message);

    /** An event of the call that is no answer (a flow line's animation ended). */
    void onEvent(Object data);

    default void onError(String message) {
        onError(1201, message);
    }

    /** The page's activity, when the call's context is one. */
    default Activity getActivity() {
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The container that runs the page; null when the call runs outside one. */
    default ContainerRuntime getRuntime() {
        return null;
    }
}
