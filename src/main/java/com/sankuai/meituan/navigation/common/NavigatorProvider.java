package com.sankuai.meituan.navigation.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The navigators of a NavController, one of each class.
 */
public class NavigatorProvider {

    private final Map<Class<?>, Navigator<?>> navigators = new HashMap<>();

    /**
     * Replaces the navigator of the same class, if there was one, and returns it.
     */
    public Navigator<?> addNavigator(Navigator<?> navigator) {
        return navigators.put(navigator.getClass(), navigator);
    }

    /**
     * The navigator of a graph's element name; null when none is added.
     */
    public Navigator<?> getNavigator(String name) {
        for (Navigator<?> navigator : navigators.values()) {
            if (navigator.getName().equals(name)) {
                return navigator;
            }
        }
        return null;
    }
}
