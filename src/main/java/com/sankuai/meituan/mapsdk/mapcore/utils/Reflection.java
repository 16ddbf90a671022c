package com.sankuai.meituan.mapsdk.mapcore.utils;

/**
 * Creates the map engine adapters by class name, so that an engine's module is only needed when used.
 */
public final class Reflection {

    private Reflection() {
    }

    /**
     * A new instance through the class's no-argument constructor, or null when the class is not there or
     * cannot be made.
     */
    public static Object createInstance(String className) {
        try {
            java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            LogUtil.warn("createInstance " + className + ": " + e);
            return null;
        }
    }
}
