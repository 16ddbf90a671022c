/*
 * Second mirror of android.app.ContextImpl, with TYPE loaded by name and a RefObject handle for
 * its mOpPackageName String field.
 */
package com.meituan.banma.arbiter.mirror.android.app;

import com.meituan.banma.arbiter.mirror.RefClass;
import com.meituan.banma.arbiter.mirror.RefObject;

public class ContextImplKitkat {
    public static Class<?> TYPE = RefClass.load(ContextImplKitkat.class, "android.app.ContextImpl");
    public static RefObject<String> mOpPackageName;
}
