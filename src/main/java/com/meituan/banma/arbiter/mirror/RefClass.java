package com.meituan.banma.arbiter.mirror;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a mirror class: each static Ref field of the mirror becomes a handle on the member of
 * the same name in the real class.
 */
public class RefClass {
    /**
     * Returns the real class, or null when it cannot be loaded; fields whose member is missing
     * stay null.
     */
    public static Class<?> load(Class<?> mirrorClass, String className) {
        try {
            return load(mirrorClass, Class.forName(className));
        } catch (Throwable e) {
            return null;
        }
    }

    public static Class<?> load(Class<?> mirrorClass, Class<?> realClass) {
        for (Field field : mirrorClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() == Class.class) {
                continue;
            }
            try {
                Constructor<?> constructor = field.getType().getConstructor(Class.class, Field.class);
                field.setAccessible(true);
                field.set(null, constructor.newInstance(realClass, field));
            } catch (Throwable ignored) {
                // no such member in this Android version
            }
        }
        return realClass;
    }
}
