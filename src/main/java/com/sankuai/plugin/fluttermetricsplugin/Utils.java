/*
 * Static helpers that read Flutter's engine initialisation flag by reflection and build a
 * per-instance key for an Activity.
 */
package com.sankuai.plugin.fluttermetricsplugin;

import android.app.Activity;

import java.lang.reflect.Field;

class Utils {
    /**
     * 通过反射读取 {@link io.flutter.view.FlutterMain} 的类变量 sInitialized 判断 Engine 是否初始化完成
     */
    public static boolean isFlutterInitialized() {
        boolean sInitialized = false;
        try {
            Class flutterMainClass = Class.forName("io.flutter.view.FlutterMain");
            Field flutterInit = flutterMainClass.getDeclaredField("sInitialized");
            flutterInit.setAccessible(true);
            // The field is static, so the object passed to getBoolean is ignored; any failure,
            // such as a missing class or field, is printed and leaves the result false.
            sInitialized = flutterInit.getBoolean(flutterMainClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sInitialized;
    }

    public static <T extends Activity> String getActivityKey(T activity) {
        // The key is the class name followed by the decimal hash code, so
        // "com.example.MainActivity" with 12345 gives "com.example.MainActivity12345".
        return activity.getClass().getName() + activity.hashCode();
    }
}
