/*
 * Wraps an object in a dynamic proxy that implements every interface declared on its class and
 * superclasses, and notifies a listener before each forwarded call. newProxy gathers the
 * interfaces and builds the proxy. ListenerHandler forwards calls to the target and passes the
 * listener the call's arguments plus weak references to the extra objects given at creation.
 */
package com.meituan.android.yoda.util;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 为对象实现的所有接口创建动态代理，每次调用前通知监听器
 */
class ObjectProxy {
    private ObjectProxy() {
    }

    static ObjectProxy create() {
        return new ObjectProxy();
    }

    @SuppressWarnings("ALL")
    <T> T newProxy(@NonNull T obj, @NonNull IProxyListener listener, Object[] weakArgs) {
        ListenerHandler hander = new ListenerHandler(obj, listener, weakArgs);
        Set<Class<?>> result = new HashSet<>();
        Class<?> parent = obj.getClass();
        // Interfaces are collected from each level of the hierarchy, and the set drops any
        // declared twice. The proxy implements only these, so it must be used through an interface
        // type, never as the target's class.
        while (parent != null) {
            result.addAll(Arrays.asList(parent.getInterfaces()));
            parent = parent.getSuperclass();
        }

        return (T) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                result.toArray(new Class[result.size()]),
                hander);
    }

    public interface IProxyListener {
        void onInvoke(Method method, Object[] args, Object[] weakarg);
    }

    private static class ListenerHandler implements InvocationHandler {
        private Object target;
        private IProxyListener listener;
        /**
         * Null when no extra objects were given; otherwise these weak references keep the proxy
         * from holding those objects alive.
         */
        private WeakReference[] weakArgs;

        public ListenerHandler(Object target, IProxyListener listener, Object[] args) {
            this.target = target;
            this.listener = listener;
            if (args != null) {
                weakArgs = new WeakReference[args.length];
            }
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    weakArgs[i] = new WeakReference(args[i]);
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            // equals, hashCode and toString are answered without notifying the listener. equals is
            // true when the argument is the target or the proxy itself.
            if ("equals".equals(method.getName())) {
                result = target == (args[0]) || proxy == (args[0]);
            } else if ("hashCode".equals(method.getName())) {
                result = target.hashCode();
            } else if ("toString".equals(method.getName())) {
                result = target.toString();
            } else {
                // The listener runs before the target method and receives the same arguments
                // array.
                listener.onInvoke(method, args, weakArgs);
                result = method.invoke(target, args);
            }
            return result;
        }
    }
}
