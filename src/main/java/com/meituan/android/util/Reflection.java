/*
 * On API 28 and up, looks up the runtime's hidden-API exemption method by reflecting on Class
 * itself, then uses it to exempt signature prefixes from hidden-API checks.
 */
package com.meituan.android.util;

import java.lang.reflect.Method;

public class Reflection {
    private static Object vmRuntime;
    private static Method setExemptionsMethod;

    static {
        // Below API 28 both fields stay null, so addHiddenApiExemptions returns false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            try {
                Method forName = Class.class.getDeclaredMethod("forName", String.class);
                Method getDeclaredMethod = Class.class.getDeclaredMethod(
                        "getDeclaredMethod", String.class, Class[].class);

                Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
                Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
                setExemptionsMethod = (Method) getDeclaredMethod.invoke(vmRuntimeClass,
                        "setHiddenApiExemptions",
                        new Class[]{String[].class});
                vmRuntime = getRuntime.invoke(null);
            } catch (Throwable e) {
            }
        }
    }

    public static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        if ((vmRuntime == null) || (setExemptionsMethod == null)) {
            return false;
        }
        try {
            // Wrapped in Object[] so invoke passes the array as the single String[] argument
            // instead of spreading it as varargs.
            setExemptionsMethod.invoke(vmRuntime, new Object[]{signaturePrefixes});
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public static boolean exemptAllHiddenApi() {
        // Every class type descriptor starts with L, so this one prefix covers all class members.
        return addHiddenApiExemptions("L");
    }
}
