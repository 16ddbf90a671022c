/*
 * Stand-in for the MSI container's map API (MapContext), a host that is not in the program: one call of a
 * page's script on its map, the context it runs in and the answer it gets.
 */
package com.meituan.msi.lib.map.api;

import android.content.Context;

public interface MapContext {

    Context getContext();

    void onSuccess(Object result);
}
