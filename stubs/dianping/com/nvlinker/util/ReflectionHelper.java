// Stand-in for the network linker library's reflection helper: calls a static method of a class
// named at run time; null when the class or method is not there or the call fails.
package dianping.com.nvlinker.util;

import java.lang.reflect.Method;

public class ReflectionHelper {

    public static Object invokeStatic(String className, String methodName, Class[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types == null ? new Class[0] : types);
            method.setAccessible(true);
            return method.invoke(null, args == null ? new Object[0] : args);
        } catch (Throwable e) {
            return null;
        }
    }
}
