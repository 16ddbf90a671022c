// Stand-in for the MTShadow risk SDK's click counter: the taps and key presses that the event
// monitors saw, per view.
package com.meituan.mtshadow.util;

import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UiClickCounter {
    private static final Map<Integer, Integer> touches = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> keys = new ConcurrentHashMap<>();

    static void countTouch(int viewHash) {
        touches.merge(viewHash, 1, Integer::sum);
    }

    static void countKey(int viewHash) {
        keys.merge(viewHash, 1, Integer::sum);
    }

    public static int getTouchClickCount(View view) {
        Integer count = touches.get(view.hashCode());
        return count == null ? 0 : count;
    }

    public static int getKeyClickCount(View view) {
        Integer count = keys.get(view.hashCode());
        return count == null ? 0 : count;
    }
}
