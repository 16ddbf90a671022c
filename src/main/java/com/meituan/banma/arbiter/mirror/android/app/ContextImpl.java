/*
 * Mirror of android.app.ContextImpl: TYPE holds the class loaded by name, and mBasePackageName is
 * a RefObject handle for its String field of that name.
 */
package com.meituan.banma.arbiter.mirror.android.app;

import android.content.Context;

import com.meituan.banma.arbiter.mirror.MethodParams;
import com.meituan.banma.arbiter.mirror.RefClass;
import com.meituan.banma.arbiter.mirror.RefObject;

public class ContextImpl {
    public static Class<?> TYPE = RefClass.load(ContextImpl.class, "android.app.ContextImpl");
    @MethodParams({Context.class})
    public static RefObject<String> mBasePackageName;
}
