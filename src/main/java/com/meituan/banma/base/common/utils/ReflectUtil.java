/*
 * Wraps Java reflection calls for loading classes, creating instances, reading and writing fields,
 * and invoking static methods. Every field accessor first calls setAccessible(true), so private
 * fields work. Only the checked reflection exceptions are caught: each is printed and replaced by
 * a fallback, null for lookups, -1 for numeric getters, false for booleans and an empty string for
 * strings. A wrong target object or field type still throws an unchecked IllegalArgumentException.
 */
package com.meituan.banma.base.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Returns null when the class cannot be found or loaded, so callers must null-check.
     */
    public static Class forName(String name) {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs an accessible no-argument constructor; otherwise the exception is printed and null is
     * returned.
     */
    public static <T> T newInstance(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Only IllegalAccessException is caught; a mismatched field type or target object propagates
     * as IllegalArgumentException.
     */
    public static void setInt(Object obj, Field field, int value) {
        try {
            field.setAccessible(true);
            field.setInt(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static int getInt(Object obj, Field field) {
        // -1 is returned on failure, so a field really holding -1 cannot be told apart from a
        // failed read; the long, float and double getters share this rule.
        int value = -1;
        try {
            field.setAccessible(true);
            return field.getInt(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return value;
        }
    }

    public static void setLong(Object obj, Field field, long value) {
        try {
            field.setAccessible(true);
            field.setLong(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static long getLong(Object obj, Field field) {
        long value = -1;
        try {
            field.setAccessible(true);
            return field.getLong(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return value;
        }
    }

    public static void setFloat(Object obj, Field field, float value) {
        try {
            field.setAccessible(true);
            field.setFloat(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static float getFloat(Object obj, Field field) {
        float value = -1.0f;
        try {
            field.setAccessible(true);
            return field.getFloat(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return value;
        }
    }

    public static void setDouble(Object obj, Field field, double value) {
        try {
            field.setAccessible(true);
            field.setDouble(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static double getDouble(Object obj, Field field) {
        double value = -1.0d;
        try {
            field.setAccessible(true);
            return field.getDouble(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return value;
        }
    }

    public static void setBoolean(Object obj, Field field, boolean value) {
        try {
            field.setAccessible(true);
            field.setBoolean(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static boolean getBoolean(Object obj, Field field) {
        boolean value = false;
        try {
            field.setAccessible(true);
            return field.getBoolean(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return value;
        }
    }

    public static void setString(Object obj, Field field, String value) {
        try {
            field.setAccessible(true);
            field.set(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static String getString(Object obj, Field field) {
        // Returns the empty string both when the read fails and when the field holds null or a
        // non-String value.
        String value = "";
        try {
            field.setAccessible(true);
            Object getValue = field.get(obj);
            if (getValue instanceof String) {
                return (String) getValue;
            }
            return value;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return value;
        }
    }

    public static void setObject(Object obj, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(obj, value);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    public static Object getObject(Object obj, Field field) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            // On failure a fresh default instance of the field's type is returned instead of the
            // current value; it is null when that type has no usable no-argument constructor.
            return newInstance(field.getType());
        }
    }

    /**
     * Resolves a public static method, inherited ones included, by the exact runtime classes of
     * the arguments, so a parameter declared as a supertype or interface is not matched. For
     * example, calling with Math.class, "max", 3 and 4 looks up max(int, int) and returns 4.
     * Lookup or invocation failures return null.
     */
    public static Object invokeStaticMethod(Class owner_class, String method_name, Object... args) {
        Class[] classes;
        if (args != null) {
            classes = new Class[args.length];
            // boxed argument types are mapped to their primitive parameter types
            for (int i = 0; i < args.length; i++) {
                // Every argument must be non-null, since its runtime class decides the parameter
                // type and this call sits outside the try block.
                Class classType = args[i].getClass();
                // Boxed values are mapped to primitive types, so a method declared with an Integer
                // or other wrapper parameter is not found.
                if (classType == Integer.class) {
                    classes[i] = Integer.TYPE;
                } else if (classType == Long.class) {
                    classes[i] = Long.TYPE;
                } else if (classType == Double.class) {
                    classes[i] = Double.TYPE;
                } else if (classType == Float.class) {
                    classes[i] = Float.TYPE;
                } else if (classType == Boolean.class) {
                    classes[i] = Boolean.TYPE;
                } else if (classType == Character.class) {
                    classes[i] = Character.TYPE;
                } else if (classType == Byte.class) {
                    classes[i] = Byte.TYPE;
                } else if (classType == Short.class) {
                    classes[i] = Short.TYPE;
                } else {
                    classes[i] = classType;
                }
            }
        } else {
            classes = new Class[0];
        }
        try {
            Method m = owner_class.getMethod(method_name, classes);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks only at fields declared on the object's own class, so an inherited field gives null.
     */
    public static Field getDeclaredField2(Object obj, String name) {
        try {
            Field field = obj.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
