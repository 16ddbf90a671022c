package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether accessibility is on for the device, as the fingerprint's environment check reports it.
 */
public class AccessibilityUtils {

    public static boolean isAccessibilityEnable(Context context) {
        AccessibilityManager manager = context == null ? null
                : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }
}
