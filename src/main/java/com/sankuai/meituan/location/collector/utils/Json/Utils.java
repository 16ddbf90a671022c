/*
 * Reflection helpers for the JSON reader: they make an instance of a class with or without a
 * no-argument constructor, check whether a class implements List, and read a field's generic
 * element type. The Unsafe method and instance are looked up once and kept in the two static
 * fields for later calls.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

class Utils {
    public static Method unsafeAllocateMethod;
    public static Object unsafeInstance;

    //指定某个类得到其实例对象
    public static Object createInstance(Class cls) {
        // A declared no-argument constructor of any visibility is used; only when none exists does
        // creation go to Unsafe. Checked reflection failures from the constructor are printed and
        // give null, while other exceptions propagate.
        Object obj = null;
        Constructor constructor = null;
        try {
            constructor = cls.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            return createInstanceWithUnsafe(cls);
        }
        if (constructor != null) {
            //设置java在运行时对我们类权限的检查，检查其成员对象 时候要使异常，如果希望在运行时取消这种“只能在编译时才能进行的检查”，如何将其setAccessible()标记为true
            constructor.setAccessible(true);
            try {
                obj = constructor.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static Object createInstanceWithUnsafe(Class cls) {
        if(cls.isInterface()) {
            throw new RuntimeException("error");
        }

        try {
            // Both cached values must be set before reuse. The first call reads the static THE_ONE
            // field of sun.misc.Unsafe and finds allocateInstance, which builds an object without
            // running any constructor, so its fields keep default values.
            if(unsafeAllocateMethod == null || unsafeInstance == null) {
                Class unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theOne = unsafeClass.getDeclaredField("THE_ONE");
                theOne.setAccessible(true);
                unsafeInstance = theOne.get(null);
                unsafeAllocateMethod = unsafeInstance.getClass().getDeclaredMethod("allocateInstance", Class.class);
            }

            return unsafeAllocateMethod.invoke(unsafeInstance, cls);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * At each level only the directly declared interfaces are compared with List, and then the
     * superclass is checked recursively. ArrayList returns true, while List.class itself returns
     * false, since List is not among its own interfaces and an interface has no superclass.
     */
    public static boolean implementsList(Class cls) {
        //判断是否是list或者list子类
        Class<?>[] classes = cls.getInterfaces();
        boolean result = false;
        for (Class clazz : classes) {
            if (clazz == List.class) {
                result = true;
                break;
            }
        }

        if (!result) {
            Class superCls = cls.getSuperclass();
            if (superCls != null) {
                return implementsList(superCls);
            }
        }

        return result;
    }

    public static Class getGenericElementType(Field field) {
        // The field must be declared with type arguments, and the first must be a plain class:
        // List<String> gives String.class, while a raw List throws ClassCastException, as does a
        // wildcard or type-variable argument.
        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        return (Class) parameterizedType.getActualTypeArguments()[0];
    }
}
