// Stand-in for the time SDK's preferences helper: commits an edit in the background.
package com.meituan.android.time.utils;

import android.content.SharedPreferences;

public final class SharedPreferencesUtils {

    private SharedPreferencesUtils() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
