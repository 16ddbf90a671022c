/*
 * Packages a reflective call to a RenderEngine method, together with its arguments, so it can be
 * run later or on another thread as a Callable.
 */
package com.sankuai.meituan.mapsdk.core.render.annotation;

import com.sankuai.meituan.mapsdk.core.render.RenderEngine;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * 渲染引擎接口调用代理类
 */
class RenderEngineMethodCallable implements Callable<Object> {

    final RenderEngine renderEngine;

    final Method method;

    final Object[] objects;

    RenderEngineMethodCallable(final RenderEngine renderEngine, final Method method,
                               final Object[] objects) {
        this.renderEngine = renderEngine;
        this.method = method;
        this.objects = objects;
    }

    @Override
    public Object call() throws Exception {
        // Method.invoke wraps any exception thrown by the engine method in an
        // InvocationTargetException. A primitive result comes back boxed, and a void method yields
        // null.
        return method.invoke(renderEngine, objects);
    }
    
}
