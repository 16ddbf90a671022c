/*
 * Gives application startup one leak-detection hook, called outside the analyzer process.
 */
package com.sankuai.meituan.pai.base;

import android.content.Context;

/**
 * [概述]: leakcanary 相关的初始化入口，当前不做任何处理
 */
public class LeakCanaryInit {

    public static void init(Context context) {
    }
}
