/*
 * Reflection helpers for the reader and writer. They create instances with or without a usable
 * constructor, find a list field's element type, and test whether a class implements List. The
 * Unsafe handle used for constructor-less allocation is looked up on first use and kept in static
 * fields.
 */
package com.meituan.mars.android.collector.utils.Json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

class Utils {

    public static Object unsafeInstance = null;
    public static Method allocateInstanceMethod = null;

    public static Class getListElementType(Field field) {
        // Takes the first generic argument, e.g. Foo for a List<Foo> field. A raw List field is
        // not a ParameterizedType, so the cast throws ClassCastException.
        ParameterizedType type = (ParameterizedType) field.getGenericType();
        Class clazz = (Class) type.getActualTypeArguments()[0];
        return clazz;
    }

    public static Object newInstance(Class type) {
        Constructor cons = null;
        try {
            cons = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            // Without a no-arg constructor, the object is allocated through Unsafe. No constructor
            // or field initializer runs, so every field holds its default value.
            return allocateInstance(type);
        }
        ;
        if (cons != null) {
            cons.setAccessible(true);
        } else {
            return null;
        }
        try {
            // setAccessible lets private constructors be used. A constructor that throws or cannot
            // be invoked yields null after a printed stack trace.
            return cons.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object allocateInstance(Class type) {
        if (type.isInterface()) {
            throw new RuntimeException("error");
        }

        try {
            if (allocateInstanceMethod == null || unsafeInstance == null) {
                Class unsafeClazz = Class.forName("sun.misc.Unsafe");
                Field f = unsafeClazz.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                unsafeInstance = f.get(null);
                allocateInstanceMethod = unsafeInstance.getClass().getDeclaredMethod(
                        "allocateInstance", Class.class);
            }
            return allocateInstanceMethod.invoke(unsafeInstance, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isListType(Class type) {
        boolean fret = false;
        // Only interfaces that each class names directly are checked, recursing up the superclass
        // chain. For example, a subclass of ArrayList is found through ArrayList's own implements
        // List.
        Class[] t = type.getInterfaces();
        for (Class clazz : t) {
            if (clazz == java.util.List.class) {
                return true;
            }
        }
        Class superType = type.getSuperclass();
        if (superType != null) {
            fret = isListType(superType);
        }
        return fret;
    }
}
