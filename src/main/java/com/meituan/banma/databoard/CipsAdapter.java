/*
 * Wraps another ISharePreferences so values move into DataBoard while the wrapped store keeps
 * working. Writes always go to the wrapped store and, while the cips switch is on, are mirrored
 * into DataBoard without cross-process notification. Reads prefer DataBoard when the switch is on
 * and it holds the key; otherwise they fall back to the wrapped store and report that fallback to
 * CipsMonitor. The switch is read from DataBoard on every call, so flipping it takes effect
 * immediately.
 */
package com.meituan.banma.databoard;

import android.support.annotation.NonNull;

import com.meituan.banma.base.common.sharepreferences.ISharePreferences;

/**
 *  这是一个支持向后兼容的cips容器的适配器。
 *  写入时同时写入被代理的sp，开启cips时也写入cips；
 *  读取时优先从cips读取，cips中没有时从sp读取。
 */
public class CipsAdapter implements ISharePreferences {

    /**
     * Wrapped store, written on every put, so turning the cips switch off still leaves current
     * data readable.
     */
    private ISharePreferences delegate;

    public CipsAdapter(@NonNull ISharePreferences delegate) {
        this.delegate = delegate;
    }

    public void putString(String key, String string) {
        delegate.putString(key, string);
        if (DataboardPrefs.isCipsEnable()) {
            // putWithoutStorage skips the cross-process change broadcast that DataBoard.put would
            // send.
            DataBoard.getInstance().putWithoutStorage(key, string);
        }
    }

    public String getString(String key, String defaultVar) {
        // Both conditions are needed: a key written before the switch was on lives only in the
        // wrapped store, and containsKey routes it to the fallback.
        if (DataboardPrefs.isCipsEnable() && DataBoard.getInstance().containsKey(key)) {
            return DataBoard.getInstance().getString(key, defaultVar);
        }
        CipsMonitor.reportSpRead(key, delegate);

        return delegate.getString(key, defaultVar);
    }

    public void putInt(String key, int value) {
        delegate.putInt(key, value);
        if (DataboardPrefs.isCipsEnable()) {
            DataBoard.getInstance().putWithoutStorage(key, value);
        }
    }

    public int getInt(String key, int defaultVar) {
        if (DataboardPrefs.isCipsEnable() && DataBoard.getInstance().containsKey(key)) {
            return DataBoard.getInstance().getInt(key, defaultVar);
        }
        CipsMonitor.reportSpRead(key, delegate);

        return delegate.getInt(key, defaultVar);
    }

    public void putLong(String key, long value) {
        delegate.putLong(key, value);
        if (DataboardPrefs.isCipsEnable()) {
            DataBoard.getInstance().putWithoutStorage(key, value);
        }
    }

    public long getLong(String key, long defaultVar) {
        if (DataboardPrefs.isCipsEnable() && DataBoard.getInstance().containsKey(key)) {
            return DataBoard.getInstance().getLong(key, defaultVar);
        }
        CipsMonitor.reportSpRead(key, delegate);

        return delegate.getLong(key, defaultVar);
    }

    public void putBoolean(String key, boolean b) {
        delegate.putBoolean(key, b);
        if (DataboardPrefs.isCipsEnable()) {
            DataBoard.getInstance().putWithoutStorage(key, b);
        }
    }

    public boolean getBoolean(String key, boolean b) {
        if (DataboardPrefs.isCipsEnable() && DataBoard.getInstance().containsKey(key)) {
            return DataBoard.getInstance()
                    .getBoolean(key, b);
        }
        CipsMonitor.reportSpRead(key, delegate);

        return delegate.getBoolean(key, b);
    }

    public void putFloat(String key, float v) {
        delegate.putFloat(key, v);
        if (DataboardPrefs.isCipsEnable()) {
            DataBoard.getInstance().putWithoutStorage(key, v);
        }
    }

    public float getFloat(String key, float v) {
        if (DataboardPrefs.isCipsEnable() && DataBoard.getInstance().containsKey(key)) {
            return DataBoard.getInstance().getFloat(key, v);
        }
        CipsMonitor.reportSpRead(key, delegate);

        return delegate.getFloat(key, v);
    }


    @Override
    public void remove(String key) {
        // Removes from DataBoard regardless of the switch, so a stale mirrored value cannot
        // resurface if cips is later enabled.
        DataBoard.getInstance().remove(key);
        delegate.remove(key);
    }

    @Override
    public boolean contains(String key) {
        // With cips on, only DataBoard is consulted, so a key held only by the wrapped store gives
        // false here even though the getters still return it.
        return DataboardPrefs.isCipsEnable() ? DataBoard.getInstance().containsKey(key) : delegate.contains(key);
    }

}
