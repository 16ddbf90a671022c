/*
 * Mirror of android.os.Handler, with TYPE loaded by name and a RefObject handle for its mCallback
 * field of type Handler.Callback.
 */
package com.meituan.banma.arbiter.mirror.android.os;

import com.meituan.banma.arbiter.mirror.RefClass;
import com.meituan.banma.arbiter.mirror.RefObject;

public class Handler {
    public static Class<?> TYPE = RefClass.load(Handler.class, "android.os.Handler");
    public static RefObject<android.os.Handler.Callback> mCallback;
}
