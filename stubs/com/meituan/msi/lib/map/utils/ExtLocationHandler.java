/*
 * Stand-in for the MSI map library's handler of an outside location provider (ExtLocationHandler): a proxy
 * of the provider's interface; each fix it is handed goes to the callback.
 */
package com.meituan.msi.lib.map.utils;

import com.sankuai.meituan.mapsdk.maps.model.MapLocation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ExtLocationHandler implements InvocationHandler {

    public interface Callback {
        void onLocation(MapLocation mapLocation);
    }

    private final Callback callback;

    public ExtLocationHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return "equals".equals(method.getName()) ? proxy == args[0]
                    : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : toString();
        }
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof MapLocation) {
                    callback.onLocation((MapLocation) arg);
                }
            }
        }
        return null;
    }
}
