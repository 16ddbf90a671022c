/*
 * Loads the native library through LancerJNIBridge.loadNativeLibrary.
 */
package com.meituan.android.nativeleak;

/**
 * 本地内存泄露库加载器
 */
public class NativeLibLoader {

    /**
     * 加载本地内存泄露库
     */
    public static void load() {
        LancerJNIBridge.loadNativeLibrary();
    }

}
