/*
 * Static reflection helpers that read fields, call methods and build objects by name, opening
 * access to non-public members where needed. Methods that take argument values derive parameter
 * types from each value's runtime class, so a null argument throws NullPointerException.
 * invokeMethod and invokeIntMethod map Integer to int; the others use the runtime classes exactly.
 * Every lookup or invocation failure propagates as a checked Exception.
 */
package com.meituan.mars.android.collector.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
    /**
     * Reflect object field, return type T entity.
     */
    public static <T> T getField(final Object object, final String fieldName) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass is not found.
        final Field filed = object.getClass().getDeclaredField(fieldName);
        filed.setAccessible(true);
        return (T) filed.get(object);
    }

    /**
     * Call a declared (possibly private) method of object with the given arguments.
     */
    public static Object invokeMethod(final Object object,
                                      final String methodName, final Object... values) throws Exception {
        Method method = null;
        final Class<?> cls = object.getClass();
        // Parameter types come from the arguments. Only Integer is turned into int, so a method
        // taking Integer, or a long or boolean parameter passed as a boxed value, will not match.
        final Class<?>[] clses = new Class[values.length];
        for (int i = 0, size = values.length; i < size; ++i) {
            clses[i] = values[i].getClass();
            if (clses[i] == Integer.class) {
                clses[i] = Integer.TYPE;
            }
        }
        method = cls.getDeclaredMethod(methodName, clses);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        return method.invoke(object, values);
    }

    /**
     * Reflect class public static field, return its value.
     */
    public static Object getStaticField(final String className,
                                        final String fieldName) throws Exception {
        Class<?> cls = Class.forName(className);
        // getField finds only public fields, though inherited ones are included. For a static
        // field the argument passed to get is ignored.
        final Field filed = cls.getField(fieldName);
        filed.setAccessible(true);
        return filed.get(cls);
    }

    /**
     * Reflect, call object private static method.
     */
    public static Object invokeStaticMethod(final String className,
                                            final String methodName, final Object[] objects,
                                            final Class<?>[] parameterTypes) throws Exception {
        Method method = null;
        final Class<?> objectClass = Class.forName(className);
        // Parameter types are given explicitly here, so primitive parameters need no mapping. The
        // null receiver works because the target method is static.
        method = objectClass.getDeclaredMethod(methodName, parameterTypes);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        return method.invoke(null, objects);
    }

    /**
     * Reflect, create an instance of the class through its public constructor.
     */
    public static Object newInstance2(final String className, final Object... values) throws Exception {
        Class<?> cls = Class.forName(className);
        final Class<?>[] clses2 = new Class[values.length];
        for (int i = 0; i < values.length; ++i) {
            // Unlike the method helpers, Integer is not mapped to int here, so a constructor
            // taking int is not found when given an Integer.
            clses2[i] = values[i].getClass();
        }
        Constructor<?> constructor = cls.getConstructor(clses2);
        final Object object = constructor.newInstance(values);
        return object;
    }

    /**
     * Reflect, call a declared method of object and return its int result.
     */
    public static int invokeIntMethod(final Object value, final String methodName0, final Object... values) throws  Exception {
        Method method = null;
        final Class<?> cls = value.getClass();
        final Class<?>[] clses = new Class[values.length];
        for (int i = 0, size = values.length; i < size; ++i) {
            clses[i] = values[i].getClass();
            if (clses[i] == Integer.class) {
                clses[i] = Integer.TYPE;
            }
        }
        method = cls.getDeclaredMethod(methodName0, clses);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        // The result is cast to Integer, so a method whose result is not an Integer throws
        // ClassCastException, and a void method throws NullPointerException on unboxing.
        return ((Integer) method.invoke(value, values)).intValue();
    }

    public static int getStaticIntField(String className, String fieldName) throws Exception {
        // Unboxes the static field's value, so a non-Integer field throws ClassCastException and a
        // null value throws NullPointerException.
        return (Integer)getStaticField(className, fieldName);
    }
}
