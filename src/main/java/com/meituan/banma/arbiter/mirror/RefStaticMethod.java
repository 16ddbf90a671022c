/*
 * Looks up a static method on the real class when RefClass fills a mirror field, and makes it
 * accessible. call then invokes it with no receiver.
 */
package com.meituan.banma.arbiter.mirror;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Handle to one static method, found by the mirror field's name (and its MethodParams, if any).
 */
public class RefStaticMethod<T> {
    private final Method method;

    public RefStaticMethod(Class<?> cls, Field field) throws NoSuchMethodException {
        MethodParams params = field.getAnnotation(MethodParams.class);
        Method found = null;
        if (params != null) {
            // With MethodParams the exact overload is taken. A mismatch throws
            // NoSuchMethodException, and RefClass then leaves the field null.
            found = cls.getDeclaredMethod(field.getName(), params.value());
        } else {
            // Without MethodParams, the first method of that name in getDeclaredMethods order is
            // used. Reflection does not fix that order, so give MethodParams for overloaded names.
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(field.getName())) {
                    found = m;
                    break;
                }
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(field.getName());
        }
        found.setAccessible(true);
        this.method = found;
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            // Any failure gives null, including an exception thrown by the method itself, so null
            // also covers a method that returns null.
            return null;
        }
    }
}
