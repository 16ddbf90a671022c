/*
 * Holds one non-null target object for a subclass. The subclass handles calls through handleCall
 * and may expose a result through getResult afterward, and clear drops the target.
 */
package com.meituan.qcs.qcsfluttermap.base;

/**
 * 基类控制器
 *
 * @param <T> 持有的实例类型
 * @param <V> 调用方法参数类型
 */
public abstract class BaseController<T, V> {
    public T target;

    public BaseController(T target) {
        // A null target fails fast here, so subclasses can use target in handleCall without
        // checking it, until clear runs.
        if (target == null) {
            throw new RuntimeException("BaseController constructor params is null");
        }

        this.target = target;
    }

    /**
     * 方法调用入口
     */
    public abstract void handleCall(V obj);

    /**
     * 有结果需要返回，覆盖此方法
     */
    public Object getResult() {
        return null;
    }

    /**
     * 释放资源
     */
    public void clear() {
        target = null;
    }
}
