/*
 * Wraps one instance field found by reflection, so callers can read or write it on any object
 * without handling reflection exceptions.
 */
package com.meituan.banma.arbiter.mirror;

import java.lang.reflect.Field;

public class RefObject<T> {
    private Field field;

    /**
     * Only the name of the given field is used: the field is looked up again among cls's declared
     * fields and made accessible, which lets private fields be reached.
     */
    public RefObject(Class<?> cls, Field field) throws NoSuchFieldException {
        this.field = cls.getDeclaredField(field.getName());
        this.field.setAccessible(true);
    }

    public T get(Object obj) {
        try {
            // Any failure, such as a wrong receiver type, yields null, the same as a field that
            // really holds null.
            return (T) this.field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public void set(Object obj, T value) {
        try {
            // Failures are swallowed, so a failed write leaves the field unchanged with no signal
            // to the caller.
            this.field.set(obj, value);
        } catch (Exception e) {
        }
    }
}
