/*
 * Wraps java.lang.reflect lookups by name, with access checks turned off on each member found. The
 * instance helpers search only the object's runtime class, so members inherited from a superclass
 * aren't found. Parameter types are inferred from the argument values everywhere except
 * invokeStaticMethod, and all failures propagate as exceptions.
 */
package com.meituan.mars.android.libmain.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 部分解决反射
 */
public class Reflect {

    public static Object getDeclaredStaticField(ClassLoader classLoader, String cName, String fName) throws Exception {
        Class<?> cls = Class.forName(cName, true, classLoader);
        Field field = cls.getDeclaredField(fName);
        field.setAccessible(true);
        // For a static field the argument to get is ignored, so passing the class works like
        // passing null.
        return field.get(cls);
    }

    public static Object getField(Object obj, String field) throws NoSuchFieldException, IllegalAccessException {
        final Field declaredField = obj.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    public static Object invokeMethod(Object obj, String method, Object... params) throws Exception {
        Class<?>[] objs = new Class[params.length];
        Class<?> clz = obj.getClass();
        int i = 0;
        for (Object o : params) {
            // Types come from each argument's runtime class, with Integer and Long mapped to int
            // and long so boxed values match primitive signatures. A method declared with Integer
            // or with a supertype such as Object won't match, and a null argument throws
            // NullPointerException.
            objs[i] = o.getClass();
            if (objs[i] == Integer.class) {
                objs[i] = int.class;
            }
            if (objs[i] == Long.class) {
                objs[i] = long.class;
            }
            i++;
        }
        Method m = clz.getDeclaredMethod(method, objs);
        if (!m.isAccessible()) {
            m.setAccessible(true);
        }
        return m.invoke(obj, params);
    }

    public static Object getStaticField(String cName, String fName) throws Exception {
        Class<?> cls = Class.forName(cName);
        // getField finds public fields only, inherited ones included, unlike the declared-field
        // lookups elsewhere.
        Field field = cls.getField(fName);
        field.setAccessible(true);
        return field.get(cls);
    }

    public static Object invokeStaticMethod(String cName, String method, Object[] params, Class<?>[] class_params) throws Exception {
        Class<?> cls = Class.forName(cName);
        Method m = cls.getDeclaredMethod(method, class_params);
        if (!m.isAccessible()) {
            m.setAccessible(true);
        }
        return m.invoke(null, params);
    }

    public static Object newInstance(String className, Object... conctructParams) throws Exception {
        Class<?> cls = Class.forName(className);
        Class<?>[] cla = new Class[conctructParams.length];
        for (int i = 0; i < conctructParams.length; i++) {
            // There is no primitive mapping here, and getConstructor sees only public
            // constructors, so the declared types must equal the arguments' exact classes.
            cla[i] = conctructParams[i].getClass();
        }
        Constructor<?> c = cls.getConstructor(cla);
        if (!c.isAccessible()) {
            c.setAccessible(true);
        }
        return c.newInstance(conctructParams);
    }

    public static int invokeIntMethod(Object obj, String method, Object... params) throws Exception {
        Class<?>[] objs = new Class[params.length];
        Class<?> clz = obj.getClass();
        int i = 0;
        for (Object o : params) {
            objs[i] = o.getClass();
            // Only Integer is mapped here; the result is unboxed, so a void method fails with
            // NullPointerException and any other return type with ClassCastException.
            if (objs[i] == Integer.class) {
                objs[i] = int.class;
            }
            i++;
        }
        Method m = clz.getDeclaredMethod(method, objs);
        if (!m.isAccessible()) {
            m.setAccessible(true);
        }
        return (Integer) m.invoke(obj, params);
    }

    public static int getStaticIntField(String cName, String fName) throws Exception {
        return (Integer) getStaticField(cName, fName);
    }

    public static <T> T getFieldValue(Object obj, String field) throws Exception{
        final Field declaredField = obj.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        // The cast is unchecked, so a wrong T surfaces as ClassCastException at the caller's
        // assignment rather than here.
        return (T)declaredField.get(obj);
    }
}
