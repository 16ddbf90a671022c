/*
 * Reflection helpers that wrap an object in a notifying proxy, read and write fields by name, and
 * list the class names of the activities the app's activity thread currently tracks. Each helper
 * catches failures inside and reports them through its return value, null or false, instead of
 * throwing.
 */
package com.meituan.android.yoda.util;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflectUtil {

    public static <T> T createProxy(@NonNull T obj, @NonNull ObjectProxy.IProxyListener listener, Object[] args) {
        T proxy = null;
        try {
            ObjectProxy objProxy = ObjectProxy.create();
            // Any failure while building the proxy yields null, so callers must check the result
            // before use.
            proxy = objProxy.newProxy(obj, listener, args);
        } catch (Throwable e) {
        }
        return proxy;
    }

    public static <T> T getFieldValue(Object obj, Class cls, String field) {
        T value = null;
        if (obj != null && cls != null && !TextUtils.isEmpty(field)) {
            try {
                // getDeclaredField looks only at cls itself, not its superclasses, so cls must be
                // the class that declares the field. The cast is unchecked, so a wrong T fails at
                // the caller.
                Field f = cls.getDeclaredField(field);
                f.setAccessible(true);
                value = (T) f.get(obj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static List<String> getActivityNames(Application app) {
        try {
            // Walks private framework fields in turn: the Application's loaded APK, its activity
            // thread, and that thread's map of activity records. A field missing on the running
            // platform ends in the catch and a null result.
            Field fLoadedApk = Application.class.getDeclaredField("mLoadedApk");
            fLoadedApk.setAccessible(true);
            Object objLoadedApk = fLoadedApk.get(app);

            Field fActivityThread = objLoadedApk.getClass().getDeclaredField("mActivityThread");
            fActivityThread.setAccessible(true);
            Object objActivityThread = fActivityThread.get(objLoadedApk);

            Field fActivities = objActivityThread.getClass().getDeclaredField("mActivities");
            fActivities.setAccessible(true);
            Object objActivities = fActivities.get(objActivityThread);

            if (objActivities instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) objActivities;
                List<String> result = new ArrayList<>();
                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                    // Each record's activity field is read. If any record's activity is null, the
                    // whole call returns null rather than a partial list. The order follows the
                    // map's iteration.
                    Object obj = entry.getValue();
                    Field fActivity = obj.getClass().getDeclaredField("activity");
                    fActivity.setAccessible(true);
                    Object actityObj = fActivity.get(obj);
                    result.add(actityObj.getClass().getName());
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean setFieldValue(Object obj, String cls, String field, Object value) {
        boolean success = false;
        try {
            Class currentClass = obj.getClass();
            // Walks up from obj's runtime class to the class whose fully qualified name equals
            // cls. If none matches, nothing is set and false is returned.
            while (currentClass != null) {
                if (currentClass.getName().equals(cls)) {
                    break;
                }
                currentClass = currentClass.getSuperclass();
            }
            if (currentClass != null) {
                Field f = currentClass.getDeclaredField(field);
                f.setAccessible(true);
                // The boxed type of value picks the setter; for example, an Integer 5 goes through
                // setInt, which also fills long, float or double fields by widening. A null value
                // throws here and yields false.
                String className = value.getClass().getName();
                if (Byte.class.getName().equals(className)) {
                    f.setByte(obj, (Byte) value);
                } else if (Boolean.class.getName().equals(className)) {
                    f.setBoolean(obj, (Boolean) value);
                } else if (Character.class.getName().equals(className)) {
                    f.setChar(obj, (Character) value);
                } else if (Short.class.getName().equals(className)) {
                    f.setShort(obj, (Short) value);
                } else if (Integer.class.getName().equals(className)) {
                    f.setInt(obj, (Integer) value);
                } else if (Float.class.getName().equals(className)) {
                    f.setFloat(obj, (Float) value);
                } else if (Long.class.getName().equals(className)) {
                    f.setLong(obj, (Long) value);
                } else if (Double.class.getName().equals(className)) {
                    f.setDouble(obj, (Double) value);
                } else {
                    f.set(obj, value);
                }
                // True only when the set call completed without throwing.
                success = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }
}
