/*
 * Wraps one static int field found by reflection, so callers can read or write it without a
 * receiver object or exception handling.
 */
package com.meituan.banma.arbiter.mirror;

import java.lang.reflect.Field;

public class RefStaticInt {
    private Field field;

    /**
     * Only the name of the given field is used; it is looked up again on cls and made accessible.
     */
    public RefStaticInt(Class<?> cls, Field field) throws NoSuchFieldException {
        this.field = cls.getDeclaredField(field.getName());
        this.field.setAccessible(true);
    }

    public int get() {
        try {
            // The receiver is null because the field is static; any failure returns 0, which
            // cannot be told apart from a stored 0.
            return this.field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public void set(int value) {
        try {
            // Errors are ignored, so the value may silently stay unchanged.
            this.field.setInt(null, value);
        } catch (Exception e) {
        }
    }
}
