/*
 * Subclasses must implement onCrash; getExtras may be overridden to attach key-value data, and
 * returns null unless overridden.
 */
package com.meituan.snare;

import java.util.Map;

/**
 * 奔溃回调，返回捕获的奔溃堆栈以及奔溃文件是否写入成功
 */
public abstract class CrashCallback {

    abstract public void onCrash(String stack, boolean isWrited, boolean isJavaCrash);

    /**
     * 返回奔溃时需要附带的额外信息，默认没有
     * @param crashStack 详细的奔溃堆栈
     */
    public Map<String, String> getExtras(String crashStack, boolean isJavaCrash) {
        return null;
    }
}
