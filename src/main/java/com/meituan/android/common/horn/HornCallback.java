package com.meituan.android.common.horn;

/**
 * Told the config of the type it was registered for: whether one is there, and its text.
 */
public interface HornCallback {
    void onChanged(boolean enable, String result);
}
